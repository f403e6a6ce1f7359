package caldedex.ir.caldedex;

/**
 * Form checks used by the edit screens; the callers show the error messages themselves.
 */
public class ValidationHelper {

    /**
     * True when a real item, not the hint row at position 0, is selected.
     */
    public boolean isValidSpinner(RtlMaterialSpinner spinner) {
        return spinner.getSelectedItemPosition() > 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
