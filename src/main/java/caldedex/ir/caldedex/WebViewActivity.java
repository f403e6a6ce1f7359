/*
 * Shows one of three in-app pages in a WebView, chosen by the "pageName" intent extra. For
 * "aboutus", an HTML fragment is fetched through a Retrofit call and wrapped in a right-to-left
 * page; "appterms" and "aboutapp" load fixed pages under the domain string resource. A modal
 * progress dialog opens before loading and is closed by onPageFinished or by an error path of the
 * fetch, and the shared progressDialog field keeps it to one instance. Links tapped inside a page
 * go to handleUri, which returns true for every URL, so none of them load in the WebView itself.
 */
package caldedex.ir.caldedex;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.caldedex.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private RelativeLayout mContainerView;
    /**
     * Null whenever no progress dialog is held; showDialog and cancelDialog test it so that a
     * second dialog is never stacked on the first.
     */
    ProgressDialog progressDialog = null;
    /**
     * Value of the "pageName" extra; it is compared with "aboutus", "appterms" and "aboutapp"
     * twice, once to set the title and once to pick what to load.
     */
    String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pageName = getIntent().getStringExtra("pageName");
        // Any other value leaves the toolbar title unchanged, and the chain further down then
        // loads nothing into the WebView.
        if (pageName.equals("aboutus"))
            getSupportActionBar().setTitle(getResources().getString(R.string.website_aboutUs));
        else if (pageName.equals("appterms"))
            getSupportActionBar().setTitle("باید ها و نباید ها");
        else if (pageName.equals("aboutapp"))
            getSupportActionBar().setTitle("درباره اپلیکیشن");

        // Shown before the WebView exists so the wait covers both the fetch and the page load;
        // onPageFinished or a fetch error path dismisses it.
        showDialog();
        // Created in code rather than inflated, then attached to RelativeLayout1 with full width
        // and content height at the end of onCreate.
        webView = new WebView(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContainerView = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Pre-API-24 callback; both overloads route through handleUri, so the same URL gets
            // the same decision on every API level.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(url);
            }

            // On API 24 and above the WebView calls this overload instead of the string one.
            @TargetApi(android.os.Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelDialog();
            }

            // The request-based error is unpacked into the four-argument overload below, so both
            // API levels share one error handler.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        // "aboutus" has no URL; the page body arrives later through loadDataWithBaseURL inside the
        // Retrofit callback.
        if (pageName.equals("aboutus"))
            getHtmlContent(WebViewActivity.this);
        else if (pageName.equals("appterms"))
            webView.loadUrl(getResources().getString(R.string.domain) + "/appterms.html?id=5");
        else if (pageName.equals("aboutapp"))
            webView.loadUrl(getResources().getString(R.string.domain) + "/aboutapp.html?id=5");

        mContainerView.addView(webView, params);
    }

    private boolean handleUri(final String uri) {
        if (uri.startsWith("http") || uri.startsWith("www")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        }
        // Otherwise allow the OS to handle it
        else if (uri.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            startActivity(intent);
        } else if (uri.startsWith("mailto:")) {

            // MailTo splits the recipient and the subject query out of the URI so they can be
            // passed as extras; the body is always the fixed prompt text, never a body from the
            // link.
            Intent intent = new Intent(Intent.ACTION_SEND);
            MailTo mt = MailTo.parse(uri);
            intent.setType("application/octet-stream");
            // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "سوال یا پیشنهاد خود را در زیر وارد نمایید.:\n\n");
            startActivity(intent);
        }

        return true;
    }

    /**
     * Requests the about-us record for the site id in the wid string resource; enqueue runs the
     * call asynchronously and reports back to the callback. A successful call with a body loads
     * the page, and the progress dialog then closes through onPageFinished. A null body or a
     * non-2xx status closes the dialog and shows a message with the HTTP code.
     */
    private void getHtmlContent(final Context context) {
        APIService service = ServiceGenerator.createService(APIService.class);
        // The wid resource must be a decimal integer string, or parseInt throws
        // NumberFormatException here.
        Call<WebsiteDetail> webDetail = service.AboutUs(Integer.parseInt(getResources().getString(R.string.wid)));
        webDetail.enqueue(new Callback<WebsiteDetail>() {
            @Override
            public void onResponse(Call<WebsiteDetail> call, Response<WebsiteDetail> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Wraps the fragment in a complete right-to-left document with a UTF-8
                        // charset, a fixed non-zoomable viewport and justified body text.
                        String html = "<html dir=\"rtl\" lang=\"fa\">" +
                                "<head>" +
                                "<meta charset=\"UTF-8\" />" +
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\" />" +
                                "<style type=\"text/css\">\n" +
                                "body {\n" +
                                "    font-size: medium;\n" +
                                "    text-align: justify;\n" +
                                "}\n" +
                                "</style>" +
                                "</head>" +
                                "<body>" + response.body().getAboutUs() + "</body>" +
                                "</html>";
                        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    } else {
                        cancelDialog();
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\n" + "کد خطا :" + response.code(), true);
                        return;
                    }
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                    return;
                }
            }

            @Override
            public void onFailure(Call<WebsiteDetail> call, Throwable t) {
                cancelDialog();
                // Retrofit reports network failures as IOException; only those get the retry
                // dialog, and any other throwable shows its message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
            }
        });
    }

    /**
     * Does nothing if the activity is finishing. Yes reruns getHtmlContent without calling
     * showDialog, because cancelDialog has already dismissed the dialog, so the retry runs with no
     * progress dialog. No finishes the activity.
     */
    public void NoConnectionAlertDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            // Not cancelable, so the user must choose Yes or No to leave the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getHtmlContent(WebViewActivity.this);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * The toolbar's up arrow behaves like back; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Skipped if a dialog is already held or the activity is finishing; setCancelable(false) stops
     * the back key from dismissing it during a load.
     */
    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The field is reset only after a dismiss, so a later showDialog can create a fresh dialog;
     * while finishing, the dialog and field are left as they are.
     */
    private void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
