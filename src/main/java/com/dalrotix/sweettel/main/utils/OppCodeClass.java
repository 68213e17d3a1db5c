/*
 * Fetches remote configuration in two steps and writes the results into ZemSettings. loadData
 * keeps a ZemSettings in the static settings field and returns a deferred Observable that, on
 * subscription, first runs loadIPDetails, which sets the useTurn flag from the country code in a
 * JSON response, then runs loadXmlData, which downloads a Base64 payload, decodes it as UTF-8 XML
 * and passes it to parseXml. parseXml writes only through the static settings field, so loadData
 * must have run first or the parsed values are dropped. Both HTTP calls block, so the subscriber's
 * thread does the network work.
 */
package com.dalrotix.sweettel.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.extras.Base64;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OppCodeClass {
    /**
     * Assigned by loadData and read by parseXml; while it is null, parseXml parses the XML but
     * skips every write.
     */
    static ZemSettings settings;
  /**
   * Read only by responseAlert as the dialog's host; nothing in this class assigns it.
   */
  public static Activity activity;
    /**
     * Returns the text of the element's first child when that child is a Text or CDATA node, else
     * an empty string; for example <ttt>20</ttt> gives "20", and an empty <ttt/> gives "" because
     * its first child is null.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    public static Observable<String> loadData(final Context context)
    {
        settings = new ZemSettings(context);
        // defer holds both network calls back until subscription, so each subscriber triggers a
        // fresh pair of requests; without it loadIPDetails would run immediately on the thread
        // calling loadData.
        return Observable.defer(()->
                Observable.just(loadIPDetails(context))
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return Observable.just(loadXmlData(context));

                            }
                        })
        );
    }

    /**
     * Returns "No Internet Connection" only when Connectivity reports no connection. Every other
     * path, including any exception from the request or the JSON parsing, ends in "Success".
     */
    private static String loadIPDetails(Context context)
    {
        if (Connectivity.isConnected(context))
        {
            HttpClient httpClientIPPack = new DefaultHttpClient();
            // The URL can be overridden with the sweettel.geoip.url system property; without it
            // the default is used.
            String url = System.getProperty("sweettel.geoip.url", "http://ip-api.com/json/");
            HttpGet httpGetIPPack = new HttpGet(url);
            try {
                HttpResponse response = httpClientIPPack.execute(httpGetIPPack);
                HttpEntity entity = response.getEntity();
                String responseBody = EntityUtils.toString(entity);

                JSONObject json = new JSONObject(responseBody);
                ZemSettings mSettings = new ZemSettings(context);

                // A non-success status sets useTurn to false. On success, a BD country code
                // together with the operator code check takes its own branch, which sets the flag
                // from the SIP user comparison, saves and returns early.
                if (json.getString("status").equalsIgnoreCase("success")) {
                    String isp = json.getString("org");
                    if (json.getString("countryCode").equalsIgnoreCase("BD") && mSettings.getOppCode().equals("9999"))
                    {
                        if (mSettings.getSipUser().equals("8800000000000"))
                            mSettings.set_useTurn(true);
                        else
                            mSettings.set_useTurn(false);


                        mSettings.save();

                        return "Success";
                    }
                    else
                    {
                        // Outside that branch, AE enables the flag only when org contains
                        // "Integrated"; any country code containing OM or KW enables it; every
                        // other code disables it. For example "KW" gives true and "US" gives
                        // false.
                        if (json.getString("countryCode").equalsIgnoreCase("AE"))
                        {
                            if (isp.contains("Integrated"))
                                mSettings.set_useTurn(true);
                            else
                                mSettings.set_useTurn(false);
                        }
                        else if (json.getString("countryCode").contains("OM") ||json.getString("countryCode").contains("KW"))
                            mSettings.set_useTurn(true);
                        else
                            mSettings.set_useTurn(false);
                    }
                } else mSettings.set_useTurn(false);

                // Every path that did not return early reaches this save, so the flag chosen above
                // is stored.
                mSettings.save();


                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                return  "No Internet Connection";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "Success";
    }

    public static String loadXmlData(Context context) {
        // Result strings: "No Internet Connection" when offline, "Incorrect Operator Code" for a
        // body of exactly "99", "not_success" for a non-200 status or any exception, including
        // failures inside parseXml, and "Success" after a 200 response has been decoded and
        // parsed.
        if (Connectivity.isConnected(context))
        {
            HttpClient httpClient = new DefaultHttpClient();
            // Same override pattern as the other request, through the sweettel.provisioning.url
            // system property.
            String url = System.getProperty("sweettel.provisioning.url", "http://203.0.113.10/ad_p/ad_pEx.php?ap=71202");
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseBody = EntityUtils.toString(entity);
                // The "99" body is tested before the status code, so it is reported even on a
                // non-200 response.
                if (responseBody.equals("99"))
                    return "Incorrect Operator Code";
                else
                {
                    if (response.getStatusLine().getStatusCode() == 200) {
                        byte[] responseBytes = Base64.decode(responseBody, Base64.DEFAULT);
                        String responseXml = new String(responseBytes, "UTF-8");
                        parseXml(responseXml);
                    } else
                        return "not_success";
                }
            } catch (ClientProtocolException e) {
                return "not_success";
            } catch (IOException e) {
                return "not_success";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "not_success";
            }
        } else
            return  "No Internet Connection";

        return "Success";
    }



    public static void parseXml(String xml)
            throws IOException,
            ParserConfigurationException, SAXException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // With this feature set, the parser rejects any document that contains a DOCTYPE
            // declaration; if the platform parser lacks the feature, the exception is ignored and
            // parsing goes on without it.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not support this feature
        }
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();




        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(xml));
        Document document = documentBuilder.parse(inputSource);
        NodeList elements = document.getElementsByTagName("config");
        // Each config element is read and saved in turn, so when several are present, the values
        // of the last one are what remain in settings.
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String header = getCharacterDataFromElement((Element) element.getElementsByTagName("hhh").item(0));
            String fff = getCharacterDataFromElement((Element) element.getElementsByTagName("fff").item(0));
            String sipIp = getCharacterDataFromElement((Element) element.getElementsByTagName("rrr").item(0));
            String sipProxy = getCharacterDataFromElement((Element) element.getElementsByTagName("ppp").item(0));
            String balanceLink = getCharacterDataFromElement((Element) element.getElementsByTagName("bbb").item(0));
            String encryptionKey = getCharacterDataFromElement((Element) element.getElementsByTagName("eee").item(0));
            String pTime = getCharacterDataFromElement((Element) element.getElementsByTagName("ttt").item(0));
            String ddp = getCharacterDataFromElement((Element) element.getElementsByTagName("ddp").item(0));
            String ppd = getCharacterDataFromElement((Element) element.getElementsByTagName("ppd").item(0));
            String apiIp = getCharacterDataFromElement((Element) element.getElementsByTagName("ccc").item(0));
            String ivr = getCharacterDataFromElement((Element) element.getElementsByTagName("ivv").item(0));
            String    kat = getCharacterDataFromElement((Element) element.getElementsByTagName("kat").item(0));
            String transportType = getCharacterDataFromElement((Element) element.getElementsByTagName("tst").item(0));
            String tIP = getCharacterDataFromElement((Element) element.getElementsByTagName("tIP").item(0));
            String tPort = getCharacterDataFromElement((Element) element.getElementsByTagName("tPort").item(0));
            String showAds = getCharacterDataFromElement((Element) element.getElementsByTagName("show_add").item(0));


            // Maps the tst code to a transport name: "2" gives tcp, "3" gives tls, and "1" or any
            // other value, such as an empty string, gives udp.
            String transport = "udp";
            switch (transportType) {
                case "1":
                    transport = "udp";
                    break;
                case "2":
                    transport = "tcp";
                    break;
                case "3":
                    transport = "tls";
                    break;
                default:
                    transport = "udp";
                    break;
            }
            if (settings != null) {
                settings.set_SipIp(sipIp);
                settings.setHeader(header);
                settings.setIvr(ivr);
                settings.setBalanceLink(balanceLink);
                settings.set_api_ip(apiIp);
                settings.set_pTime(pTime);
                settings.set_SipProxy(sipProxy);
                    settings.set_sip_transport(transport);
                    settings.set_sip_turn_ip(tIP);
                    settings.set_sip_proxy_port(tPort);


                settings.setEncryptionKey(encryptionKey);
                settings.setDdp(ddp);
                settings.setPpd(ppd);
                // show_add must be an integer string such as "1"; anything else throws
                // NumberFormatException after the setters above have run but before save, and
                // loadXmlData reports it as "not_success".
                settings.setIsShowAds(Integer.valueOf(showAds));
                settings.save();
            }
        }
    }



    /**
     * Shows an alert on the static activity; the positive button's listener is empty, so pressing
     * it only closes the dialog.
     */
    private static void responseAlert(String title,String detail)
    {
        new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(detail)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }
}
