/*
 * Wraps the school API's HTTP endpoints: each public request method builds a URL path or a
 * multipart form, sends it through httpGet or httpPost, and maps the JSON reply into a data class
 * with Gson. Both transport methods add the same base URL, get a new client from
 * MySSLSocketFactory.createMyHttpClient on every call, and return the body only on status 200,
 * else null. Callers see failures only as a null result, or as an empty list from news and
 * message, because parse exceptions are swallowed. stick is the one method that changes state,
 * rewriting the StickSet it builds from the stored Context.
 */
package com.welrobex.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataNews;
import com.welrobex.data.DataStick;
import com.welrobex.data.PhoneInfo;
import com.welrobex.data.ResultAddMsg;
import com.welrobex.data.ResultAppVersion;
import com.welrobex.data.ResultBase;
import com.welrobex.data.ResultGetCourse;
import com.welrobex.data.ResultLogin;
import com.welrobex.data.ResultMessage;
import com.welrobex.data.ResultMyRadarMap;
import com.welrobex.data.ResultStick;
import com.welrobex.data.ResultSync;
import com.welrobex.data.StickSet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class HttpAdapter {
    String TAG = "HttpAdapter";

    /**
     * Used only to build PhoneInfo and StickSet, which supply the phone number, device token and
     * stick data for requests.
     */
    Context context;

    public HttpAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the GET fails, the status is not 200, or Gson throws while parsing the
     * body.
     */
    public ResultAppVersion appversion() {
        String value = httpGet("appversion");

        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultAppVersion appVersion = gson.fromJson(value, ResultAppVersion.class);
                return appVersion;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * The form always sends phone_type as "1". If a part fails to encode, the stack trace is
     * printed and the request still goes out with the parts added so far.
     */
    public ResultLogin login(String tel, String token) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("phone", new StringBody(tel));
            multipartEntity.addPart("phone_type", new StringBody("1"));
            multipartEntity.addPart("token", new StringBody(token));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("login2", multipartEntity);

        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultLogin login = gson.fromJson(value, ResultLogin.class);

                return login;

            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Unlike login, the phone number and token come from PhoneInfo rather than from parameters, so
     * they reflect whatever PhoneInfo reads from the Context at call time.
     */
    public ResultSync sync(String deviceId, String appVersion) {
        PhoneInfo phoneInfo = new PhoneInfo(context);
        String tel = phoneInfo.getTel();
        String token = phoneInfo.getDeviceToken();
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("token", new StringBody(token));
            multipartEntity.addPart("phone", new StringBody(tel));
            multipartEntity.addPart("phone_type", new StringBody("1"));
            multipartEntity.addPart("device_id", new StringBody(deviceId));
            multipartEntity.addPart("app_version", new StringBody(appVersion));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("sync2", multipartEntity);
        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultSync sync = gson.fromJson(value, ResultSync.class);
                return sync;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Returns an empty list instead of null on any failure, so callers can bind the result to an
     * adapter directly.
     */
    public List<DataNews> news() {
        PhoneInfo phoneInfo = new PhoneInfo(context);
        String tel = phoneInfo.getTel();

        String value = httpGet("news/" + tel);

        if (value != null) {
            try {
                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the generic element type, which Gson needs
                // to build DataNews objects rather than untyped maps.
                Type listType = new TypeToken<List<DataNews>>() {
                }.getType();
                List<DataNews> newsList = gson.fromJson(value, listType);
                if (newsList != null) {
                    return newsList;
                }
            } catch (Exception ex) {
            }
        }
        return new ArrayList<DataNews>();
    }

    public List<DataMessage> message(String id_number, String cmp_code, String last_update) {
        // last_update must be non-null because replace runs outside the try block. Only spaces are
        // encoded, so a timestamp of the form yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd%20HH:mm:ss in
        // the query string.
        String value = httpGet("message2/" + cmp_code + "/" + id_number + "?last_update=" + last_update.replace(" ", "%20"));

        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultMessage resultMessage = gson.fromJson(value, ResultMessage.class);

                // An empty list is returned when the reply parses but carries no data, the same
                // result as a failed request.
                if (resultMessage.getData() != null)
                    return resultMessage.getData();
            } catch (Exception ex) {
            }
        }
        return new ArrayList<DataMessage>();
    }

    public ResultAddMsg add_message(String id_number, String content, String deviceName, String phone, String cmp_code) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("id_number", new StringBody(id_number));
            // The free-text content and sender name are encoded as UTF-8. The other parts use
            // StringBody's default charset.
            multipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
            multipartEntity.addPart("name", new StringBody(deviceName, Charset.forName("UTF-8")));
            multipartEntity.addPart("tel", new StringBody(phone));
            multipartEntity.addPart("cmp_code", new StringBody(cmp_code));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("add_message2", multipartEntity);
        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultAddMsg resultAddMsg = gson.fromJson(value, ResultAddMsg.class);

                return resultAddMsg;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Asks only for changes since the stored last_update. Nothing is returned; results go into
     * StickSet and are saved there.
     */
    public void stick() {
        StickSet stickSet = new StickSet(context);
        String value = httpGet("stick?last_update=" + stickSet.getLast_update().replace(" ", "%20"));

        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultStick resultStick = gson.fromJson(value, ResultStick.class);

                // The stored map is replaced only when status is 1 and a list is present, so a
                // failed or empty reply leaves the old entries and timestamp in place.
                if (resultStick.getStatus() == 1 && resultStick.getStick() != null) {
                    // The new timestamp comes from the device clock at the moment the reply is
                    // handled, in the same format that the query above encodes.
                    stickSet.setLast_update(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    // Clearing before the loop means the map afterwards holds exactly the entries
                    // from this reply, not a merge with older ones.
                    stickSet.getStickHashMap().clear();

                    for (DataStick datastick : resultStick.getStick()) {
                        // Entries missing either a photo or an id are skipped. A repeated id keeps
                        // the photo of its last occurrence.
                        if (TextUtils.isEmpty(datastick.getPhoto()) || TextUtils.isEmpty(datastick.getId()))
                            continue;

                        stickSet.getStickHashMap().put(datastick.getId(), datastick.getPhoto());
                    }
                    stickSet.saveSet();
                }

            } catch (Exception ex) {
            }
        }
    }

    public ResultMyRadarMap myradarmap(String idNumber) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("id_number", new StringBody(idNumber));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("myradarmp", multipartEntity);
        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultMyRadarMap resultMyRadarMap = gson.fromJson(value, ResultMyRadarMap.class);

                return resultMyRadarMap;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    public ResultGetCourse getCourse(String idNumber) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("id_number", new StringBody(idNumber));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("get_course", multipartEntity);
        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultGetCourse resultGetCourse = gson.fromJson(value, ResultGetCourse.class);

                return resultGetCourse;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Course name, memo and phone name are sent as UTF-8 because they may hold non-ASCII text.
     * Returns null on any failure.
     */
    public ResultBase takeLeave(String course_id, String course_name, String date, String idNumber, String memo, String phone_name, String tel, String div_code) {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("course_id", new StringBody(course_id));
            multipartEntity.addPart("course_name", new StringBody(course_name, Charset.forName("UTF-8")));
            multipartEntity.addPart("date", new StringBody(date));
            multipartEntity.addPart("id_number", new StringBody(idNumber));
            multipartEntity.addPart("memo", new StringBody(memo, Charset.forName("UTF-8")));
            multipartEntity.addPart("phone_name", new StringBody(phone_name, Charset.forName("UTF-8")));
            multipartEntity.addPart("tel", new StringBody(tel));
            multipartEntity.addPart("div_code", new StringBody(div_code));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String value = httpPost("take_leave", multipartEntity);
        if (value != null) {
            try {
                Gson gson = new Gson();
                ResultBase resultBase = gson.fromJson(value, ResultBase.class);

                return resultBase;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Returns the response body only for status 200. Any other status, or an IOException during
     * execution, yields null after the stack trace is printed.
     */
    public String httpPost(String urlPart, MultipartEntity multipartEntity) {
        String url = "https://school-api.example/api/" + urlPart;

        HttpClient httpclient = MySSLSocketFactory.createMyHttpClient();

        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(multipartEntity);
            HttpResponse response = httpclient.execute(httppost);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                // No charset is passed here, unlike httpGet, so the body is decoded with the
                // charset the response declares or the library default.
                return EntityUtils.toString(response.getEntity());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as httpPost: the body is returned for status 200 only, and anything else
     * returns null.
     */
    public String httpGet(String urlPart) {
        String url = "https://school-api.example/api/" + urlPart;

        HttpClient httpclient = MySSLSocketFactory.createMyHttpClient();

        try {
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity httpEntity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                // The body is read as UTF-8 before the abort below, which releases the connection
                // once the content has been consumed.
                String value = EntityUtils.toString(httpEntity, "UTF-8");
                if (httpEntity != null) {
                    httpget.abort();
                }

                return value;
            } else {
                // For a non-200 reply the body is never read, and aborting releases the connection
                // without consuming it.
                if (httpEntity != null) {
                    httpget.abort();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

}
