/*
 * Shows one business, or one of its products when a product ID is passed in, using an XML reply
 * fetched with Retrofit. onCreate reads the IDs and token from the intent and starts
 * GetCompanyList. That method's callback hands the reply body to parseXML, which fills the shared
 * fields companyDetails, products and managers. The callback then fills the header views, share
 * text, product strip and header image from those fields, and the bottom navigation and product
 * link pass the same lists to other screens. A network failure opens a dialog whose retry calls
 * GetCompanyList again with the IDs kept in fields, and the first successful load on a device
 * starts a chain of tap-target prompts.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ir.caldedex.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Response;

public class CompanyActivity extends AppCompatActivity {

    /**
     * Header views bound in onCreate and filled by the response callback with the company's or the
     * selected product's text; _companyTitle is set only in company mode.
     */
    TextView _companyName;
    TextView _companyDescription;
    TextView _companyTitle;
    ImageView _companyImage;


    /**
     * Horizontal product strip, looked up and given an adapter only when the parsed reply kept at
     * least one product.
     */
    private RecyclerView recyclerView;

    /**
     * Starts empty, so the size checks in the callback and the navigation listener work before any
     * reply arrives. parseXML puts a new list here at each "product" tag, so a reference taken
     * earlier keeps the old contents.
     */
    ArrayList<ProductsList> products = new ArrayList<>();
    /**
     * Created at each "product" start tag. It buffers one product's AttributeValue pairs between
     * the "att" start and end tags and is cleared when that section ends.
     */
    ArrayList<AttributeValue> attributeList = null;
    /**
     * Scratch buffer for the text built at an "att" end tag. It is reset to empty after being
     * stored on the product, so the next product's attributes do not run on from the previous one.
     */
    String attribute = "";
    /**
     * Like products, it starts empty and is replaced with a new list at each "person" tag.
     */
    ArrayList<ManagersList> managers = new ArrayList<>();
    /**
     * Null until the reply contains a "companyDescription" or "compnay" tag; the callback and the
     * contact item read it after parsing.
     */
    CompanyDetails companyDetails = null;
    /**
     * Text sent by the share button; it stays empty until a reply has been shown.
     */
    String shareText = "";
    /**
     * These three hold the intent extras so that the retry dialog can repeat the same request.
     * productID stays -1 when no "productid" extra is given, and -1 selects company mode in
     * GetCompanyList.
     */
    int companyid = -1;
    int randomNumber = -1;
    int productID = -1;
    /**
     * Passed unchanged as the first argument of GetCompanyDetails.
     */
    String Token = "";

    /**
     * progressBar covers the whole request and is hidden as soon as a response arrives;
     * imageprogressBar covers the header image load.
     */
    ProgressBar progressBar;
    ProgressBar imageprogressBar;
    /**
     * Content area, made visible only after a reply parses without an exception.
     */
    ScrollView scrollView;


    /**
     * Short child tag names such as "p", "g", "i" and "pr" mean different fields depending on
     * which section flag is up. A start tag raises a flag and its end tag lowers it, so the order
     * of the else-if tests decides who owns a tag: an open person section wins over att, att over
     * the product fields, and the product fields over the company fields. Items are built in
     * currentProduct, currentPerson and currentAttribute between their start and end tags and are
     * appended at the end tag.
     */
    private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The loop handles the current event and then advances with next() until END_DOCUMENT.
        int eventType = parser.getEventType();

        boolean att = false;
        boolean comp = false;
        boolean person = false;

        boolean flagproduct = false;
        ProductsList currentProduct = null;
        ManagersList currentPerson = null;
        AttributeValue currentAttribute = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // This test comes before every section flag, so a description tag sets the
                    // company description wherever it appears, creating companyDetails if it is
                    // still null.
                    if (name.equalsIgnoreCase("companyDescription")) {
                        if (companyDetails == null) {
                            companyDetails = new CompanyDetails();
                        }
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag. The next() call then moves past it, so the switch
                        // never sees END_TAG for elements read this way.
                        companyDetails.setDescription(parser.nextText());
                    } else if (name.equalsIgnoreCase("product")) {
                        // Each new "product" or "person" tag starts a fresh list. A response
                        // without that section keeps the empty list the field starts with, and
                        // the sorts after the loop read both lists.
                        products = new ArrayList<>();
                        attributeList = new ArrayList<>();
                        // flagproduct routes the following "item" and field tags to product
                        // handling until the matching "product" end tag lowers it.
                        flagproduct = true;
                    } else if (name.equalsIgnoreCase("item") && flagproduct) {
                        // A fresh object for each product item. The field tags below fill it, and
                        // the item end tag appends or drops it.
                        currentProduct = new ProductsList();
                    } else if (name.equalsIgnoreCase("item") && person) {
                        // Reached only while flagproduct is down, because the product test above
                        // comes first.
                        currentPerson = new ManagersList();
                    } else if (name.equalsIgnoreCase("compnay")) {
                        if (companyDetails == null) {
                            companyDetails = new CompanyDetails();
                        }
                        comp = true;
                    } else if (name.equalsIgnoreCase("person")) {
                        managers = new ArrayList<>();
                        // person routes the following item and field tags to manager handling
                        // until the "person" end tag.
                        person = true;
                    } else if (managers != null && person) {
                        if (name.equalsIgnoreCase("pi")) {
                            currentPerson.setPersonID(parser.nextText());
                        } else if (name.equalsIgnoreCase("g")) {
                            currentPerson.setGenerationID(parser.nextText());
                        } else if (name.equalsIgnoreCase("p")) {
                            currentPerson.setPersonName(parser.nextText());
                        } else if (name.equalsIgnoreCase("t")) {
                            currentPerson.setTel(parser.nextText());
                        } else if (name.equalsIgnoreCase("i")) {
                            currentPerson.setImageUrl(parser.nextText());
                        } else if (name.equalsIgnoreCase("d")) {
                            currentPerson.setDescription(parser.nextText());
                        } else if (name.equalsIgnoreCase("tp")) {
                            currentPerson.setTypeOfPerson(parser.nextText());
                        } else if (name.equalsIgnoreCase("pr")) {
                            currentPerson.setPriority(parser.nextText());
                        } else if (name.equalsIgnoreCase("u")) {
                            currentPerson.setUpdateDate(parser.nextText());
                        }
                    } else if (att) {
                        // "attitem" starts one name/value pair, which is appended to attributeList
                        // at the attitem end tag.
                        if (name.equalsIgnoreCase("attitem")) {
                            currentAttribute = new AttributeValue();
                        } else if (name.equalsIgnoreCase("an")) {
                            currentAttribute.setAttributeName(parser.nextText());
                        } else if (name.equalsIgnoreCase("av")) {
                            currentAttribute.setValueName(parser.nextText());
                        }
                    } else if (products != null && flagproduct) {
                        if (name.equalsIgnoreCase("p")) {
                            currentProduct.setProductName(parser.nextText());
                        } else if (name.equalsIgnoreCase("pc")) {
                            currentProduct.setCategoryID(parser.nextText());
                        } else if (name.equalsIgnoreCase("m")) {
                            currentProduct.setModel(parser.nextText());
                        } else if (name.equalsIgnoreCase("ds")) {
                            currentProduct.setDescription(parser.nextText());
                        } else if (name.equalsIgnoreCase("pi")) {
                            currentProduct.setProductID(parser.nextText());
                        } else if (name.equalsIgnoreCase("pr")) {
                            currentProduct.setPrice(parser.nextText());
                        } else if (name.equalsIgnoreCase("g")) {
                            currentProduct.setGenerationID(parser.nextText());
                        } else if (name.equalsIgnoreCase("i")) {
                            currentProduct.setProudctImageUrl(parser.nextText());
                        } else if (name.equalsIgnoreCase("c")) {
                            currentProduct.setCategoryID(parser.nextText());
                        } else if (name.equalsIgnoreCase("pri")) {
                            currentProduct.setPriority(parser.nextText());
                        } else if (name.equalsIgnoreCase("l")) {
                            currentProduct.setLanguage(parser.nextText());
                        } else if (name.equalsIgnoreCase("r")) {
                            currentProduct.setRandomNumber(parser.nextText());
                        } else if (name.equalsIgnoreCase("u")) {
                            currentProduct.setUpdateDate(parser.nextText());
                        } else if (name.equalsIgnoreCase("pt")) {
                            currentProduct.setPriceText(parser.nextText());
                        } else if (name.equalsIgnoreCase("ie")) {
                            currentProduct.setIsEnable(parser.nextText());
                        } else if (name.equalsIgnoreCase("ia")) {
                            currentProduct.setIsApproved(parser.nextText());
                        } else if (name.equalsIgnoreCase("att")) {
                            att = true;
                        }
                    } else if (comp) {
                        if (name.equalsIgnoreCase("ci")) {
                            companyDetails.setCompanyID(parser.nextText());
                        } else if (name.equalsIgnoreCase("g")) {
                            companyDetails.setGenerationID(parser.nextText());
                        } else if (name.equalsIgnoreCase("c")) {
                            companyDetails.setCompanyName(parser.nextText());
                        } else if (name.equalsIgnoreCase("r")) {
                            companyDetails.setRandomNumber(parser.nextText());
                        } else if (name.equalsIgnoreCase("i")) {
                            companyDetails.setImageUrl(parser.nextText());
                        } else if (name.equalsIgnoreCase("t")) {
                            companyDetails.setTitle(parser.nextText());
                        } else if (name.equalsIgnoreCase("ty")) {
                            companyDetails.setType(parser.nextText());
                        } else if (name.equalsIgnoreCase("up")) {
                            companyDetails.setUpdateDate(parser.nextText());
                        } else if (name.equalsIgnoreCase("sc")) {
                            companyDetails.setScore(parser.nextText());
                        } else if (name.equalsIgnoreCase("us")) {
                            companyDetails.setUserID(parser.nextText());
                        } else if (name.equalsIgnoreCase("isA")) {
                            companyDetails.setIsApproved(parser.nextText());
                        } else if (name.equalsIgnoreCase("ac")) {
                            companyDetails.setAdminCheck(parser.nextText());
                        } else if (name.equalsIgnoreCase("address")) {
                            companyDetails.setAddress(parser.nextText());
                        } else if (name.equalsIgnoreCase("email")) {
                            companyDetails.setEmail(parser.nextText());
                        } else if (name.equalsIgnoreCase("website")) {
                            companyDetails.setWebsite(parser.nextText());
                        } else if (name.equalsIgnoreCase("tel")) {
                            companyDetails.setTel(parser.nextText());
                        } else if (name.equalsIgnoreCase("fax")) {
                            companyDetails.setFax(parser.nextText());
                        } else if (name.equalsIgnoreCase("latitude")) {
                            companyDetails.setLatitude(parser.nextText());
                        } else if (name.equalsIgnoreCase("longitude")) {
                            companyDetails.setLongitude(parser.nextText());
                        } else if (name.equalsIgnoreCase("mobile")) {
                            companyDetails.setMobile(parser.nextText());
                        } else if (name.equalsIgnoreCase("zipcode")) {
                            companyDetails.setZipCode(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Lowering flagproduct at the product end lets later "item" tags reach the
                    // person or company branches.
                    if (name.equalsIgnoreCase("product")) {
                        flagproduct = false;
                    } else if (name.equalsIgnoreCase("person")) {
                        person = false;
                    } else if (name.equalsIgnoreCase("att")) {
                        if (att) {
                            // Groups the buffered pairs by attribute name and keeps values in
                            // arrival order within each name. The groups themselves come out in
                            // HashMap order, which is unspecified.
                            Map<String, List<AttributeValue>> groupedHashMap = new HashMap<>();
                            for (AttributeValue attributeValue : attributeList) {
                                String attributeName = attributeValue.getAttributeName();
                                if (groupedHashMap.containsKey(attributeName)) {
                                    //The key is already in the HashMap; add the pojo object
                                    //against the existing key.
                                    groupedHashMap.get(attributeName).add(attributeValue);
                                } else {
                                    //The key is not there in the HashMap; create a new key-value pair
                                    List<AttributeValue> values = new ArrayList<>();
                                    values.add(attributeValue);
                                    groupedHashMap.put(attributeName, values);
                                }
                            }
                            // Builds "name : v1 , v2" for each group and ends each group with "_".
                            // For example, the pairs (color, red), (color, blue) and (size, L)
                            // give "color : red , blue_" and "size : L_", joined in map order,
                            // such as "color : red , blue_size : L_".
                            for (Map.Entry<String, List<AttributeValue>> entry : groupedHashMap.entrySet()) {
                                attribute += entry.getKey() + " : ";
                                List<AttributeValue> list = entry.getValue();
                                for (int i = 0; i < list.size(); i++) {
                                    if (i != list.size() - 1) {
                                        attribute += list.get(i).getValueName() + " , ";
                                    } else {
                                        attribute += list.get(i).getValueName();
                                    }
                                }
                                attribute += "_";
                            }

                            // Stored on the product whose item is still open. The buffer and list
                            // are then reset so the next product starts empty.
                            currentProduct.setAttribute(attribute);
                            attribute = "";
                            attributeList.clear();
                            att = false;
                        }
                    } else if (name.equalsIgnoreCase("item") && flagproduct) {
                        // A product is kept only if its isEnable and isApproved texts equal "true"
                        // in any letter case; other products are dropped when their item ends.
                        if (currentProduct.getIsEnable().equalsIgnoreCase("true") && currentProduct.getIsApproved().equalsIgnoreCase("true")) {
                            products.add(currentProduct);
                        }
                        currentProduct = null;
                    } else if (name.equalsIgnoreCase("item") && comp) {
                        comp = false;
                    } else if (name.equalsIgnoreCase("item") && person) {
                        // Every person item is appended; managers have no enable or approval
                        // check.
                        managers.add(currentPerson);
                        currentPerson = null;
                    }
                    // This test sits outside the chain above, so an attitem end is handled
                    // whichever item branch matched.
                    if (name.equalsIgnoreCase("attitem") && att && currentAttribute != null) {
                        attributeList.add(currentAttribute);
                        currentAttribute = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        // The comparator compares v2 with v1, which reverses the order: the higher priority comes
        // first under the priority value's own compareTo.
        if (products.size() > 0) {
            Collections.sort(products, new Comparator<ProductsList>() {
                @Override
                public int compare(ProductsList v1, ProductsList v2) {
                    return v2.getPriority().compareTo(v1.getPriority());
                }
            });
        }
        // Managers are ordered the same way, highest priority first.
        if (managers.size() > 0) {
            Collections.sort(managers, new Comparator<ManagersList>() {
                @Override
                public int compare(ManagersList v1, ManagersList v2) {
                    return v2.getPriority().compareTo(v1.getPriority());
                }
            });
        }

    }

    /**
     * Sends the request with the token, id and rn and returns at once; the callback does the work
     * later. pid chooses what is shown: -1 shows the company, and any other value shows the kept
     * product whose ID parses to pid. The callback touches views, and Retrofit delivers it on
     * Android's main thread.
     */
    public void GetCompanyList(final Context context, int id, int rn, final int pid) {

        APIService service = ServiceGenerator.createService(APIService.class);
        retrofit2.Call<String> call = service.GetCompanyDetails(Token, id, rn);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                // Hidden on every response, successful or not, before anything else runs.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Shown here and hidden again by the Glide listener, or by the no-image branch
                    // at the end.
                    imageprogressBar.setVisibility(View.VISIBLE);
                    if (response.body() != null) {
                        XmlPullParserFactory pullParserFactory;
                        String imageUrl = "";
                        try {
                            pullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = pullParserFactory.newPullParser();
                            // With namespace processing off, getName returns tag names as written,
                            // which is what the equalsIgnoreCase tests match.
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(new StringReader(response.body()));
                            // A parse error is printed and shown, and the UI code below does not
                            // run on a partly parsed response.
                            parseXML(parser);
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3), true);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3), true);
                            return;
                        }
                        // Reached only after parseXML returns normally, because both catch blocks
                        // return.
                        scrollView.setVisibility(View.VISIBLE);
                        bottomNavigationView.setVisibility(View.VISIBLE);

                        if (pid == -1) {
                            //gets for company
                            _companyDescription.setText(companyDetails.getDescription());
                            _companyName.setText(companyDetails.getCompanyName());
                            _companyTitle.setText(companyDetails.getTitle());
                            // TextUtils.isEmpty is true for null or "", so a missing description
                            // hides the whole description card.
                            if (TextUtils.isEmpty(companyDetails.getDescription())) {
                                CardView cardView = (CardView) findViewById(R.id.ProductDetails_cv_desc);
                                cardView.setVisibility(View.GONE);
                            }
                            // The pieces are joined as text with no separator. For example, a
                            // random number of 12 and a generation ID of 3 give shareLink followed
                            // by "123.html".
                            shareText = companyDetails.getCompanyName() + "\n" + companyDetails.getTitle() + "\n\n" + getResources().getString(R.string.shareLink) + companyDetails.getRandomNumber() + companyDetails.getGenerationID() + ".html";
                            if (!TextUtils.isEmpty(companyDetails.getImageUrl())) {
                                // The image URL is the image_path string resource plus the stored
                                // path. It stays "" when there is no image, which skips Glide
                                // below.
                                imageUrl = context.getString(R.string.image_path) + companyDetails.getImageUrl();
                            }
                        } else {
                            //gets for product
                            ProductsList product = null;
                            // IDs are compared as parsed integers. The loop does not break, so if
                            // several kept products share the ID, the last one wins.
                            for (int i = 0; i < products.size(); i++) {
                                if (Integer.parseInt(products.get(i).getProductID()) == pid) {
                                    product = products.get(i);
                                }
                            }
                            // If no kept product matches, for example because it was dropped as
                            // disabled, the header keeps its layout text and imageUrl stays "".
                            if (product != null) {
                                _companyDescription.setText(product.getDescription());
                                _companyName.setText(product.getProductName());
                                if (TextUtils.isEmpty(product.getDescription())) {
                                    CardView cardView = (CardView) findViewById(R.id.ProductDetails_cv_desc);
                                    cardView.setVisibility(View.GONE);
                                }
                                // In product mode the share text still takes the business name
                                // from companyDetails.
                                shareText = product.getProductName() + "\n" + companyDetails.getCompanyName() + "\n\n" + getResources().getString(R.string.shareLink) + product.getRandomNumber() + product.getProductID() + ".html";
                                if (!TextUtils.isEmpty(product.getProudctImageUrl())) {
                                    imageUrl = context.getString(R.string.image_path) + product.getProudctImageUrl();
                                }
                                TextView textView = (TextView) findViewById(R.id.latest_product);

                                // Relabels the strip heading in product mode.
                                textView.setText(" محصولات دیگر کسب و کار") ;
                            }
                        }

                        // The strip shows every kept product, including the one shown in the
                        // header when pid is set.
                        if (products.size() > 0) {
                            recyclerView = (RecyclerView) findViewById(R.id.productListRecycle);
                            recyclerView.setHasFixedSize(true);
                            // The item height passed to the adapter is the value
                            // Novin.convertDpToPx returns for 150.
                            int higth = Novin.convertDpToPx(150);
                            productsListAdapter = new ProductsListAdapter(CompanyActivity.this, products, false, null, higth);
                            recyclerView.setAdapter(productsListAdapter);
                            // With a span count of 1 and HORIZONTAL orientation, the grid lays
                            // items out in one scrolling row.
                            GridLayoutManager layoutManager = new GridLayoutManager(CompanyActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                        } else {
                            // Hides the product link block when no product was kept.
                            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.product_all_link);
                            relativeLayout.setVisibility(View.GONE);
                        }
                        // The toolbar shows the business name in both modes.
                        getSupportActionBar().setTitle(companyDetails.getCompanyName());

                        SharedPreferences pref = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                        // The flag is written before the prompt is shown, so the prompt appears
                        // once for as long as these preferences are kept; apply writes the flag in
                        // the background.
                        boolean done = pref.getBoolean("companyActivity_mttp", false);
                        if (!done) {
                            SharedPreferences.Editor ep = pref.edit();
                            ep.putBoolean("companyActivity_mttp", true);
                            ep.apply();
                            showHelpPrompt();
                        }


                        // Glide is skipped when there is no URL or the activity is already
                        // finishing.
                        if (imageUrl != "" && imageUrl != null && !isFinishing()) {
                            Glide.with(context).asBitmap().load(imageUrl).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    imageprogressBar.setVisibility(View.GONE);
                                    // Returning false lets Glide go on with its normal error
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    int imageWidth = resource.getWidth();
                                    int imageHeight = resource.getHeight();

                                    // A portrait bitmap makes the view square at the bitmap's
                                    // pixel width; for example, 400x600 sets the view to 400x400.
                                    // Landscape and square images keep the layout's size.
                                    if (imageHeight > imageWidth) {
                                        _companyImage.getLayoutParams().height = imageWidth;
                                        _companyImage.getLayoutParams().width = imageWidth;
                                    }
                                    imageprogressBar.setVisibility(View.GONE);
                                    // Returning false lets Glide still put the bitmap into
                                    // _companyImage.
                                    return false;
                                }
                            }).into(_companyImage);
                        } else {
                            imageprogressBar.setVisibility(View.GONE);
                        }


                    } else {
                        // A successful response with no body is shown as error3 with the HTTP
                        // code.
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    // A response that is not successful is shown as error2 with the HTTP code.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // An IOException marks a network-level failure and offers a retry; any other
                // throwable only shows its message.
                if (t instanceof IOException) {
                    //خطا ارتباط با شبکه
                    NoConnectionAlertDialog(t);
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });


    }


    /**
     * Builds a retry dialog. The isFinishing guard keeps it from opening on a closing activity. It
     * is not cancelable, so the user must press a button: the positive one repeats the request and
     * the negative one closes the activity.
     */
    public void NoConnectionAlertDialog(Throwable t) {

        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CompanyActivity.this);
            alertDialogBuilder.setTitle(R.string.title);
            alertDialogBuilder.setMessage(getString(R.string.message) + "\n" + t.getMessage());
            alertDialogBuilder.setIcon(R.mipmap.applogo);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // برای تلاش مجدد
                    dialog.cancel();
                    // Uses the IDs stored in fields, which onCreate set from the intent, so the
                    // retry sends the same request.
                    GetCompanyList(CompanyActivity.this, companyid, randomNumber, productID);

                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                    finish();
                }
            });
            alertDialogBuilder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // The id, rn and Token extras are read before the request is built.
        companyid = intent.getExtras().getInt("id");
        randomNumber = intent.getExtras().getInt("rn");
        Token = intent.getExtras().getString("Token");
        // productid arrives as a String and is parsed to an int; without it productID stays -1,
        // which selects company mode.
        if (intent.hasExtra("productid")) {
            productID = Integer.parseInt(intent.getExtras().getString("productid"));
        }


        // The request starts before the views below are bound. The enqueued callback runs on the
        // main thread and cannot run until onCreate returns, so those fields are set by the time
        // it reads them.
        GetCompanyList(this, companyid, randomNumber, productID);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.company_progressbar);
        imageprogressBar = (ProgressBar) findViewById(R.id.company_imageprogressbar);
        scrollView = (ScrollView) findViewById(R.id.content_scrollview);
        // The image bar stays hidden until a successful response shows it.
        imageprogressBar.setVisibility(View.GONE);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Each item opens a screen with the lists and details parsed so far. Items whose list is
        // empty show a message instead of opening a screen.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.company_products) {
                    if (products.size() > 0) {
                        Intent intent = new Intent(CompanyActivity.this, ProductsActivity.class);
                        // putParcelableArrayListExtra passes the current products list as
                        // Parcelable objects.
                        intent.putParcelableArrayListExtra("productlist", products);
                        startActivity(intent);
                    } else {
                        Novin.DisplyMessage(CompanyActivity.this, "", getResources().getString(R.string.no_products), true);
                    }
                    return true;
                } else if (item.getItemId() == R.id.company_managers) {
                    if (managers.size() > 0) {
                        Intent intent = new Intent(CompanyActivity.this, ManagersActivity.class);
                        intent.putParcelableArrayListExtra("managerlist", managers);
                        startActivity(intent);
                    } else {
                        Novin.DisplyMessage(CompanyActivity.this, "", getResources().getString(R.string.no_manager), true);
                    }
                    return true;
                } else if (item.getItemId() == R.id.company_contactus) {
                    Intent intent = new Intent(CompanyActivity.this, ContactsActivity.class);
                    // Passes the parsed company details to the contact screen.
                    intent.putExtra("contact", companyDetails);
                    startActivity(intent);
                    return true;
                }
                // Returning false for any other item tells the view not to select it.
                return false;
            }
        });


        _companyName = (TextView) findViewById(R.id.ProductDetails_mainTitle);
        _companyDescription = (TextView) findViewById(R.id.ProductDetails_tv_desc);
        _companyTitle = (TextView) findViewById(R.id.ProductDetails_secondaryTitle);
        _companyImage = (ImageView) findViewById(R.id.company_image);

        TextView textView = (TextView) findViewById(R.id.product_link);
        // Opens the full product list with whatever products holds at the time of the tap.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CompanyActivity.this, ProductsActivity.class);
                intent.putParcelableArrayListExtra("productlist", products);
                startActivity(intent);
            }
        });

        ImageButton imageButton = (ImageButton) findViewById(R.id.product_details_share_button);
        // Sends shareText as plain text through the system chooser; before a reply it sends an
        // empty string.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری با"));
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Kept as a field once the callback builds the strip.
     */
    private ProductsListAdapter productsListAdapter;
    /**
     * Referenced by the response callback, which makes it visible, and by the help prompts, which
     * target its menu items.
     */
    BottomNavigationView bottomNavigationView;


    /**
     * Shows three prompts one after another: contact, then products, then managers. Each one
     * targets a bottom-navigation menu item by its ID.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(bottomNavigationView.getMenu().findItem(R.id.company_contactus).getItemId())
                .setPrimaryText("اطلاعات تماس کسب و کار")
                .setCaptureTouchEventOutsidePrompt(true)
                .setSecondaryText("از این بخش می توانید اطلاعات تماس کسب و کار شامل نقشه هوایی , شماره تماس , آدرس , ... را مشاهده نمایید. ")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Each following prompt is chained off the pressed or dismissing state of
                        // the one before it, so the three prompts appear one after another.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                            new MaterialTapTargetPrompt.Builder(CompanyActivity.this)
                                    .setTarget(bottomNavigationView.getMenu().findItem(R.id.company_products).getItemId())
                                    .setPrimaryText("لیست محصولات و خدمات کسب و کار")
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setSecondaryText("از این بخش می توانید لیست کامل محصولات و خدمات ثبت شده توسط کسب و کار را مشاهده نمایید. ")
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                        @Override
                                        public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                            // When the products prompt is pressed or dismissed,
                                            // the last prompt for the managers item is shown.
                                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                                                new MaterialTapTargetPrompt.Builder(CompanyActivity.this)
                                                        .setTarget(bottomNavigationView.getMenu().findItem(R.id.company_managers).getItemId())
                                                        .setPrimaryText("لیست مدیران کسب و کار")
                                                        .setCaptureTouchEventOutsidePrompt(true)
                                                        .setSecondaryText("از این بخش می توانید لیست کامل مدیران ثبت شده برای این کسب و کار را مشاهده نمایید. ")
                                                        .setPromptBackground(new RectanglePromptBackground())
                                                        .setPromptFocal(new RectanglePromptFocal())
                                                        .show();
                                            }
                                        }
                                    }).
                                    show();
                        }
                    }
                })
                .show();
    }


}
