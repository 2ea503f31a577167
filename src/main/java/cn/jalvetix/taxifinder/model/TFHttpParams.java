/*
 * Builds an Apache HttpClient request from a target URL and a map of string parameters. The
 * no-argument constructor targets Constants.URL, presets client version, agent and market fields,
 * and selects POST. The two-argument constructor takes any URL and method, and starts with an
 * empty map. Callers add fields with setParam, then call getHttpUriRequest. It makes a GET when
 * the map is empty or POST is off, and otherwise a UTF-8 form-encoded POST of every pair.
 */
package cn.jalvetix.taxifinder.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import cn.jalvetix.taxifinder.util.Constants;

public class TFHttpParams {

    protected Map<String, String> mParams;
    protected String mURL;
    protected boolean mIsPost;
    public TFHttpParams()
    {
        mParams = new HashMap<String, String>();
        mURL = Constants.URL;
        mParams.put("client_version", Constants.VERSION);
        mParams.put("client_agent", "Android");
        mParams.put("market", "ika");
        mIsPost = true;
    }
    
    public TFHttpParams(String url, boolean isPost)
    {
        this.mURL = url;
        mParams = new HashMap<String, String>();
        mIsPost = isPost;
    }
    
    public void setParam(String key, String value)
    {
        // With Java assertions enabled, adding a parameter to a GET instance throws
        // AssertionError. Otherwise the value is stored but never sent, since the GET branch uses
        // only the URL.
        assert(mIsPost);
        mParams.put(key, value);
    }
    
    
    public HttpUriRequest getHttpUriRequest()
    {
         HttpUriRequest ret = null;
         try
         {
             // For example, new TFHttpParams(url, true) with no setParam calls has size 0, so it
             // becomes a GET despite isPost. The default constructor starts with three entries, so
             // it posts.
             if (mParams.size() == 0 || !mIsPost)
             {
                 ret = new HttpGet(mURL);
             }
             else {
                 HttpPost httpPost = new HttpPost(mURL);//创建HttpPost对象传递参数
                 httpPost.addHeader("Accept-Encoding", "gzip");//支持压缩
                 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//构造最简单的字符串数据
                 // HashMap iteration order is unspecified, so the field order in the body is not
                 // fixed.
                 Iterator<String> keys = mParams.keySet().iterator();
                 while(keys.hasNext())
                 {
                    String key = keys.next();
                    nameValuePairs.add(new BasicNameValuePair(key, mParams.get(key)));
                 }
                 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                 ret = httpPost;
             }
            
                 
         } catch (UnsupportedEncodingException e) {
             // If UTF-8 encoding is rejected, the stack trace is printed and ret stays null, so
             // callers receive null instead of an exception.
             e.printStackTrace();

         }
         return ret;
    }
    
    
    public String getURL()
    {
        return mURL;
    }
}
