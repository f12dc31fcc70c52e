/*
 * Sends POST requests to one fixed API server through a single shared async HTTP client and routes
 * each reply to a listener. A caller gets the singleton, calls init with a context, listener, API
 * name and progress flag, and then calls one request method. getResponseHandler copies those
 * settings into the handler when the request is issued, so a later init does not change a reply
 * already in flight. A JSON object reply with a success result code goes to onSuccessResponse, and
 * other codes go to onError and may show a toast. Transport failures and array or string bodies go
 * to onFailResponse, and a counted progress dialog is shared across overlapping requests.
 */
package leo.daily.horoscopes.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper implements Const
{
    private static final String TAG = HttpRequestHelper.class.getSimpleName();
    /**
     * 180 seconds, in milliseconds; used only when a caller asks for file transfer.
     */
    private static final int MAX_TIMEOUT = 1000 * 180;

    /**
     * onError returns whether the default toast should still be shown: false suppresses it on a
     * server error code, while on a parse error its result is ignored.
     */
    public interface OnParseResponseListener
    {
        boolean onError(ApiResCode errCode);
        void onSuccessResponse(ApiName enApi, JSONObject jsonResult) throws JSONException;
        void onFailResponse(ApiName enApi, JSONObject jsonResult);
    }

    /**
     * Created on the first getInstance call and reused afterwards, so every field below is shared
     * by all callers.
     */
    private static HttpRequestHelper m_singleTone = null;
    private AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();
    private Context m_context;
    /**
     * The fields from here to m_isShowProgres are written by init and read by getResponseHandler
     * when a request is built.
     */
    private ApiName m_enApi;
    private OnParseResponseListener m_parseResponseListener;
    /**
     * Overwritten by every request method, so cancelHttpRequest reaches only the most recently
     * issued request.
     */
    private RequestHandle m_requestHandle = null;
    private boolean m_bLoading = false;
    private ProgressDialog m_dlgProgress = null;
    private boolean m_isShowProgres = false;
    /**
     * Number of outstanding requests that share the one dialog; the dialog is dismissed only when
     * this drops to zero.
     */
    private int m_nProgressCnt = 0;

    public static HttpRequestHelper getInstance()
    {
        if (m_singleTone == null)
        {
            m_singleTone = new HttpRequestHelper();
        }
        return m_singleTone;
    }

    /**
     * Must be called before each request, because the request methods take the listener, API name
     * and progress flag from here. It also resets the timeout to 10 seconds, so a caller who needs
     * the long timeout must call setNeedFileTransfer(true) after init.
     */
    public void init(Context context, OnParseResponseListener listener, ApiName enApi, boolean isShowProgress)
    {
        m_context = context;
        m_enApi = enApi;
        m_parseResponseListener = listener;
        m_isShowProgres = isShowProgress;
         setHttpClientProperty();
         setNeedFileTransfer(false);
    }


    /**
     * Sets the client timeout in milliseconds: true gives 180000, false gives 10000.
     */
    public void setNeedFileTransfer(boolean needFileTransfer)
    {
        if (needFileTransfer == true)
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
        else
            m_asyncHttpClient.setTimeout(10 * 1000);
    }

    private void showProgress(final Context context, String title, String msg)
    {
        // An existing dialog is reused and only the count grows, so the title and message of later
        // calls are ignored; for example, two overlapping requests leave one dialog and a count of
        // 2.
        if (m_dlgProgress != null) {
            m_nProgressCnt++;
            return;
        }

        m_dlgProgress = new ProgressDialog(context);
        m_dlgProgress.setTitle(title);
        m_dlgProgress.setMessage(msg);
        m_dlgProgress.setCancelable(true);
        m_dlgProgress.setCanceledOnTouchOutside(false);
        m_dlgProgress.setIndeterminate(false);
        // Cancelling the dialog with back cancels only the request held in m_requestHandle.
        m_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelHttpRequest();
            }
        });
        m_dlgProgress.show();
        m_nProgressCnt++;
    }

    /**
     * Each call removes one request from the count; for example, 2 becomes 1 and returns, then 1
     * becomes 0 and the dialog is dismissed and cleared so the next showProgress builds a new one.
     */
    public void hideProgress()
    {
        m_nProgressCnt--;
        if (m_nProgressCnt > 0)
            return;

        if (m_dlgProgress != null && m_dlgProgress.isShowing())
            m_dlgProgress.dismiss();

        m_dlgProgress = null;
    }

    public boolean isProgressShowing()
    {
        return (m_dlgProgress != null && m_dlgProgress.isShowing());
    }

    /**
     * Does nothing if no request has been issued yet; the true argument lets a running request be
     * interrupted.
     */
    public void cancelHttpRequest()
    {
        if (m_requestHandle != null)
            m_requestHandle.cancel(true);
    }

    /**
     * Allows up to 10 concurrent connections, up to 5 retries with the library's default pause
     * between them, and redirects that loop back to an earlier URL.
     */
    private void setHttpClientProperty()
    {
        m_asyncHttpClient.setMaxConnections(10);
        m_asyncHttpClient.setMaxRetriesAndTimeout(5, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        m_asyncHttpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
    }

    /**
     * Returns true only for an active, connected network of type Wi-Fi, mobile or WiMAX; any other
     * type gives false, and an exception is logged and also gives false.
     */
    public boolean checkNetworkAvailable(Context context)
    {
        boolean bAvailable = false;

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {

                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                    activeInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                    activeInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                    bAvailable = true;
            }
        }
        catch (Exception e) {
            Log.d("HttpRequester", e.getMessage());
        }

        return bAvailable;
    }

    /**
     * Progress is shown here, before the request is sent, so each handler adds one to the count;
     * each handler path below then calls hideProgress once, when the flag is set.
     */
    private ResponseHandlerInterface getResponseHandler()
    {
        final Context context = m_context;
        final OnParseResponseListener parseResponseListener = m_parseResponseListener;
        final ApiName apiName = m_enApi;
        final boolean isShowProgress = m_isShowProgres;

        if (isShowProgress)
            showProgress(context, null, null);

        return new JsonHttpResponseHandler()
        {
            // A JSON array body is not an expected reply, so it takes the failure path with a null
            // result.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response)
            {
                super.onSuccess(statusCode, headers, response);

                onFailResponse(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);

                // The dialog is hidden before parsing, so it closes whatever the result code or
                // parse outcome.
                if (isShowProgress)
                    hideProgress();

                try {
                    // A missing or non-integer result code throws JSONException and lands in the
                    // catch below.
                    int nResCode = result.getInt(ApiResParamNm.resultcode.value());
                    ApiResCode resCode = ApiResCode.intToEnum(nResCode);

                    String strErrMsg = "";
                    // A success code goes only to the listener, with no toast. For any other code
                    // the listener is asked first, and only if it returns true is a message picked
                    // by code; an unknown code falls through to the generic fetch error text.
                    if (resCode == ApiResCode.success) {
                        parseResponseListener.onSuccessResponse(apiName, result);
                        return;
                    }
                    else if (!parseResponseListener.onError(resCode))
                        return;

                    else if (resCode == ApiResCode.xml_file_error)
                        strErrMsg = context.getString(R.string.xml_file_error);

                    //server error
                    else if (resCode == ApiResCode.db_connect_err)
                        strErrMsg = context.getString(R.string.db_connect_err);
                    else if (resCode == ApiResCode.parameter_err)
                        strErrMsg = context.getString(R.string.parameter_err);
                    else if (resCode == ApiResCode.db_fetching_err)
                        strErrMsg = context.getString(R.string.db_fetching_err);
                    else if (resCode == ApiResCode.data_validation_err)
                        strErrMsg = context.getString(R.string.data_validation_err);
                    else
                        strErrMsg = context.getString(R.string.data_fetch_error);

                    // One short toast is shown for each error code the listener let through.
                    Toast.makeText(context.getApplicationContext(), strErrMsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // Also reached when onSuccessResponse itself throws JSONException. The parse
                    // error toast is shown in that case too, and the listener is told through
                    // onError with data_parse_err.
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                    parseResponseListener.onError(ApiResCode.data_parse_err);
                }
            }

            // A plain string body is treated as a failure with a null result.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                super.onSuccess(statusCode, headers, responseString);

                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Only this failure form passes the server's JSON error body on; the other failure
                // forms pass null.
                onFailResponse(errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);

                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                onFailResponse(null);
            }

            // Shared failure path: hides the progress, shows the generic fetch error toast, then
            // hands the API name and the body, which may be null, to the listener.
            public void onFailResponse(JSONObject jsonResult)
            {
                if (isShowProgress)
                    hideProgress();

                Toast.makeText(context.getApplicationContext(), R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
                parseResponseListener.onFailResponse(apiName, jsonResult);
            }
        };
    }


    /**
     * Article list sends no form parameters.
     */
    public void get_article_list()
    {
        // Every endpoint URL is the same base path followed by the API name's value.
        String url = "http://www.app-server.example/api/api/" + ApiName.article_list.value();

        // getResponseHandler runs before post, so the progress dialog is already up when the
        // request starts.
        m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
    }

    /**
     * Sends the article id and a comment mode as form parameters.
     */
    public void get_article_data(String strArticleId, int nCommentMode)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.article_id.value(), strArticleId);
        params.put(ApiReqParamNm.comment_mode.value(), nCommentMode);

        String url = "http://www.app-server.example/api/api/" + ApiName.article_data.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }


    /**
     * Sends the comment type and key to fetch further comments.
     */
    public void get_more_comments(int nType, String strKey)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.comment_type.value(), nType);
        params.put(ApiReqParamNm.comment_key.value(), strKey);

        String url = "http://www.app-server.example/api/api/" + ApiName.more_comments.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends six form fields; parentCommentId goes out under the comment_root_id name.
     */
    public void post_comment(int type, String key, String postedName, String date, int parentCommentId, String commentContent )
    {
        RequestParams params = new RequestParams();

        params.put(ApiReqParamNm.comment_type.value(), type);
        params.put(ApiReqParamNm.comment_key.value(), key);
        params.put(ApiReqParamNm.comment_posted_name.value(), postedName);
        params.put(ApiReqParamNm.comment_date.value(), date);
        params.put(ApiReqParamNm.comment_root_id.value(), parentCommentId);
        params.put(ApiReqParamNm.comment_content.value(), commentContent);

        String url = "http://www.app-server.example/api/api/" + ApiName.comment_post.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends the daily horoscope type and category index.
     */
    public void get_daily_data(int nDailyType, int nCategIdx)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.daily_horo_type.value(), nDailyType);
        params.put(ApiReqParamNm.daily_categ_type.value(), nCategIdx);

        String url = "http://www.app-server.example/api/api/" + ApiName.daily_data.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }


    /**
     * Sends only the comment type for the apps comments endpoint.
     */
    public void get_comments_data(int nType)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.comment_type.value(), nType);

        String url = "http://www.app-server.example/api/api/" + ApiName.apps_comments.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends the yearly type for the yearly horoscope endpoint.
     */
    public void get_yearly_horoscope_data( int nYearlyType)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.yearly_type.value(), nYearlyType);

        String url = "http://www.app-server.example/api/api/" + ApiName.yearly_horoscope.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends a year type and year category id; this endpoint differs from
     * get_yearly_horoscope_data.
     */
    public void get_year_horoscope_data(int nYearType, int nYearCategId)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.year_type.value(), nYearType);
        params.put(ApiReqParamNm.year_category_type.value(), nYearCategId);

        String url = "http://www.app-server.example/api/api/" + ApiName.year_horoscope.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * The sign id is sent under the zodiac_type name.
     */
    public void get_zodiac_characteristic_data(int nSignId)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.zodiac_type.value(), nSignId);

        String url = "http://www.app-server.example/api/api/" + ApiName.zodiac_characteristic.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }


    /**
     * Sends a single type value for the Chinese zodiac endpoint.
     */
    public void get_chinese_zodiac_data( int nType )
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.chinese_type.value(), nType);

        String url = "http://www.app-server.example/api/api/" + ApiName.chinese_zodiac.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }




    /**
     * Sends the two sign ids as man_type and woman_type.
     */
    public void get_compatibility_data(int nManId, int nWomanId)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.man_type.value(), nManId);
        params.put(ApiReqParamNm.woman_type.value(), nWomanId);

        String url = "http://www.app-server.example/api/api/" + ApiName.compatibility.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * The type is sent under the youtube_zodiac_type name to fetch the video list.
     */
    public void get_video_data(int nType)
    {
        RequestParams params = new RequestParams();
        params.put(ApiReqParamNm.youtube_zodiac_type.value(), nType);

        String url = "http://www.app-server.example/api/api/" + ApiName.video_list.value();
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }



 }
