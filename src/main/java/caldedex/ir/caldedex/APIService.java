/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method returns a Call that does nothing until it is executed or
 * enqueued. Paths fall into groups: /api/fa/user handles key exchange and SMS login, /api/admin/fa
 * edits company, product, manager and ad records, and /api/fa/novin serves public listings and
 * search. Calls that need a login pass a session string in a Token header. Every Insert, Update or
 * Delete call under /api/admin/fa, and InsertInvoices, also passes a Challenge header.
 */
package caldedex.ir.caldedex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface APIService {

    /**
     * Sends no parameters or headers. Because the result is a String, the Retrofit instance must
     * have a converter that can turn the response body into a plain string.
     */
    @GET("/api/fa/user/GetPublicKey")
    Call<String> GetPublicKey();

    @Multipart
    @POST("/api/fa/user/RsaDecryption")
    Call<String> RsaDecryption(@PartMap() Map<String, RequestBody> key);

    @Multipart
    @POST("/api/fa/user/SendSmsLogin")
    Call<String> SendMobileNumber(@PartMap() Map<String, RequestBody> key);

    @Multipart
    @POST("/api/fa/user/Login2")
    Call<String> Login(@PartMap() Map<String, RequestBody> key);

    /**
     * getCategoryID and getCompanyID differ only in path. Each sends just the Token header and
     * decodes the body as a single Integer.
     */
    @GET("/api/fa/user/getCategoryID")
    Call<Integer> getCategoryID(@Header("Token") String secret);

    @GET("/api/fa/user/getCompanyID")
    Call<Integer> getCompanyID(@Header("Token") String secret);

    /**
     * The request goes to getCompanyList, and the body is decoded as a JSON array of AccountList
     * objects.
     */
    @GET("/api/fa/user/getCompanyList")
    Call<ArrayList<AccountList>> GetCompanyToken(@Header("Token") String secret);

    /**
     * Overloaded. This form takes only a Token and decodes a CompanyDetails object. The form
     * further down also puts generationid and randomnumber in the path and returns the body as a
     * String.
     */
    @GET("/api/admin/fa/Company")
    Call<CompanyDetails> GetCompanyDetails(@Header("Token") String secret);

    @Multipart
    @POST("/api/admin/fa/Company")
    Call<String> InsertCompany(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file
    );

    @Multipart
    @PUT("/api/admin/fa/Company")
    Call<Integer> UpdateCompany(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file
    );

    /**
     * GetProducts, GetAds and GetManagers list records using only the Token. This GetAds is
     * overloaded by a public version that takes filter ids in the path and returns AppList items.
     */
    @GET("/api/admin/fa/Products")
    Call<ArrayList<ProductsList>> GetProducts(@Header("Token") String secret);

    @GET("/api/admin/fa/Ads")
    Call<ArrayList<AdDetails>> GetAds(@Header("Token") String secret);

    @GET("/api/admin/fa/Manager")
    Call<ArrayList<ManagersList>> GetManagers(@Header("Token") String secret);

    @GET("/api/admin/fa/products/{productid}")
    Call<ProductsList> GetProductByID(@Path("productid") int productid, @Header("Token") String secret);

    /**
     * The three Delete calls share one shape: Token and Challenge headers, the record id in the
     * path, and an Integer decoded from the body.
     */
    @DELETE("/api/admin/fa/Products/{id}")
    Call<Integer> DeleteProduct(@Header("Token") String secret, @Header("Challenge") String challenge, @Path("id") int id);

    @DELETE("/api/admin/fa/Manager/{id}")
    Call<Integer> DeleteManager(@Header("Token") String secret, @Header("Challenge") String challenge, @Path("id") int id);

    @DELETE("/api/admin/fa/Ads/{id}")
    Call<Integer> DeleteAd(@Header("Token") String secret, @Header("Challenge") String challenge, @Path("id") int id);

    @Multipart
    @POST("/api/admin/fa/Products")
    Call<ProductsList> InsertProduct(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file
    );

    /**
     * Carries the same headers and parts as InsertProduct, plus the target id in the path.
     * UpdateManager and UpdateAd relate to their insert calls in the same way.
     */
    @Multipart
    @PUT("/api/admin/fa/Products/{id}")
    Call<ProductsList> UpdateProduct(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file, @Path("id") int id
    );

    @Multipart
    @POST("/api/admin/fa/Manager")
    Call<ManagersList> InsertManager(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file
    );

    @Multipart
    @PUT("/api/admin/fa/Manager/{id}")
    Call<ManagersList> UpdateManager(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file, @Path("id") int id
    );

    /**
     * Sends only a file part, with no Token or Challenge header. The path has no leading slash, so
     * Retrofit resolves it against the base URL's path instead of the host root that every other
     * path here starts from.
     */
    @Multipart
    @POST("api/admin/fa/upload")
    Call<String> uploadImage(@Part MultipartBody.Part file);

    /**
     * The invoice id goes into the path segment, and the remaining fields go as form parts from
     * the PartMap.
     */
    @Multipart
    @POST("/api/fa/Payment/Invoices/{id}")
    Call<String> InsertInvoices(@Header("Token") String secret, @Header("Challenge") String challenge, @Path("id") int id, @PartMap() Map<String, RequestBody> key);

    /**
     * The id is a String here, so Retrofit percent-encodes it before putting it into the path.
     */
    @GET("/api/fa/Payment/getservice/{id}")
    Call<NtService> GetService(@Header("Token") String secret, @Path("id") String id);

    /**
     * The seven ints fill the path segments in order. For example, ids 1 to 6 and Count 10 give
     * /getnotification2/1/2/3/4/5/6/10. The list is typed as Object, so the shape of each element
     * is left to the converter.
     */
    @GET("/api/fa/app/getnotification2/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{Count}")
    Call<List<Object>> GetNotification(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                       @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                       @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID, @Path("Count") int Count);

    /**
     * The converter serializes DeviceInfo into the request body. The ResponseBody comes back
     * unconverted, and whoever reads it must close it. SaveError works the same way with an
     * Error_m body.
     */
    @PUT("/api/fa/app/UpdateApp/1")
    Call<ResponseBody> Update(@Body DeviceInfo deviceInfo);

    @POST("/api/fa/app/SaveError/1")
    Call<ResponseBody> SaveError(@Body Error_m error);


    /**
     * The public listing and search calls share eight path segments: six filter ids, a page number
     * and a search string. Retrofit percent-encodes the search string, so spaces and non-ASCII
     * letters travel as escapes.
     */
    @GET("/api/fa/novin/GetAds/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<AppList>> GetAds(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                               @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                               @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                               @Path("PageID") int PageID, @Path("SearchText") String SearchText
    );

    /**
     * Both the ad id and randomnumber go into the path, and no Token header is sent.
     */
    @GET("/api/fa/novin/GetAdDetails/{adId}/{randomnumber}")
    Call<AdDetails> GetAdDetails(@Path("adId") int adId, @Path("randomnumber") int randomnumber);

    @GET("/api/fa/novin/GetCompaneis/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<AppList>> GetCompanies(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                     @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                     @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                                     @Path("PageID") int PageID, @Path("SearchText") String SearchText
    );

    @GET("/api/fa/novin/GetProducts/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{searchText}")
    Call<List<AppList>> GetProductsList(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                        @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                        @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                                        @Path("PageID") int PageID, @Path("searchText") String searchText
    );

    /**
     * ContactUs and AboutUs send the same kind of id segment but decode different shapes: a list
     * of WebsiteContact versus a single WebsiteDetail.
     */
    @GET("/api/fa/novin/GetWebsite_Contacts/{id}")
    Call<ArrayList<WebsiteContact>> ContactUs(@Path("id") int id);

    @GET("/api/fa/novin/GetWebsite_Details/{id}")
    Call<WebsiteDetail> AboutUs(@Path("id") int id);

    /**
     * This overload sends the Token as well as the two path ids, and returns the raw body as a
     * String instead of a CompanyDetails object.
     */
    @GET("/api/fa/novin/GetCompanyDetails/{generationid}/{randomnumber}")
    Call<String> GetCompanyDetails(@Header("Token") String secret,
                                   @Path("generationid") int generationid, @Path("randomnumber") int randomnumber);

    @GET("/api/fa/novin/SearchAd/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<AppList>> SearchAd(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                 @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                 @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                                 @Path("PageID") int PageID, @Path("SearchText") String SearchText);

    @GET("/api/fa/novin/SearchProduct/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<AppList>> SearchProduct(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                      @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                      @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                                      @Path("PageID") int PageID, @Path("SearchText") String SearchText);

    @GET("/api/fa/novin/SearchCompany/{maincategoryID}/{CategoryID}/{subCategoryID}/{ProvinceID}/{CityID}/{IndustrialID}/{PageID}/{SearchText}")
    Call<List<AppList>> SearchCompany(@Path("maincategoryID") int maincategoryID, @Path("CategoryID") int CategoryID,
                                      @Path("subCategoryID") int subCategoryID, @Path("ProvinceID") int ProvinceID,
                                      @Path("CityID") int CityID, @Path("IndustrialID") int IndustrialID,
                                      @Path("PageID") int PageID, @Path("SearchText") String SearchText);

    /**
     * The parameter names differ from the placeholders. mainCatid fills {id}, subCatid fills {id2}
     * and branchCatid fills {id3}, because matching is by annotation value, not by parameter name.
     */
    @GET("/api/fa/products/GetCategoryAtt/{id}/{id2}/{id3}")
    Call<List<AttributeValue>> GetCategoryAtt(@Header("Token") String secret, @Path("id") int mainCatid, @Path("id2") int subCatid, @Path("id3") int branchCatid);

    @Multipart
    @POST("/api/fa/user/SendSmsLoginCaptcha")
    Call<String> SendMobileNumber_captcha(@PartMap() Map<String, RequestBody> key);

    /**
     * Sends no Token and decodes the body as a single Integer.
     */
    @GET("/api/fa/novin/getversioncode")
    Call<Integer> GetVersionCode();

    /**
     * Takes only a Token and returns a String body. Callers supply the Challenge header value for
     * the other calls themselves; this interface does not link the two.
     */
    @GET("/api/fa/user/Challenge")
    Call<String> Challenge(@Header("Token") String secret);

    /**
     * InsertAd and UpdateAd decode the response as AdDetails, the same type the public
     * GetAdDetails returns.
     */
    @Multipart
    @POST("/api/admin/fa/Ads")
    Call<AdDetails> InsertAd(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file
    );

    @Multipart
    @PUT("/api/admin/fa/Ads/{id}")
    Call<AdDetails> UpdateAd(
            @Header("Token") String secret,
            @Header("Challenge") String challenge,
            @PartMap() Map<String, RequestBody> key
            , @Part MultipartBody.Part file, @Path("id") int id
    );
}
