package caldedex.ir.caldedex;

/**
 * Request body of APIService.Update. Nothing calls that endpoint, so it carries no fields.
 */
public class DeviceInfo {
}
