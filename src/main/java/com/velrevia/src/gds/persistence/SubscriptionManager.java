/*
 * Talks to a remote subscription service over HTTP POST, turns its flat XML replies into
 * Subscription objects, and keeps the last reply in private app storage for offline use. Each
 * network method first checks connectivity through NetworkUtils, builds name/value parameters,
 * posts them with the shared DefaultHttpClient and, on status 200, hands the body to parseXml.
 * login, getSubscription and restoreSubscription also save the raw reply under SUBSCRIBER_STORAGE.
 * When offline, login, getSubscription and triggerEdition read that copy back and keep it only if
 * its email matches the given user id. A separate unavailability list is downloaded to its own
 * file by retrieveUnaivalabilityList and later read and parsed by getUnaivalabilityList.
 */
package com.velrevia.src.gds.persistence;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.Subscription;
import com.cyrilia.utils.NetworkUtils;
import com.cyrilia.utils.PageResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SubscriptionManager {

    private static final String TAG = "SubscriptionManager";

    /**
     * Query endpoint posted to by invokeSubscription and triggerEdition.
     */
    private static final String SERVICE_BASE_URL = "https://www.publisher.example/getdatiXML.aspx";
    /**
     * Store endpoint posted to by buySubscription (modusabb 0) and restoreSubscription (modusabb
     * 1).
     */
    private static final String SERVICE_STORE_URL = "https://www.publisher.example/getandstore.aspx";
    /**
     * Plain-text list fetched by retrieveUnaivalabilityList through NetworkUtils.downloadUrl
     * rather than posted.
     */
    private static final String SERVICE_UNAIVALABILITY_LIST_URL = "http://www.newsdesk.example/abbonamenti/513dfef1a33d7513dfefe4f009513dff0380cd5.txt";

    /**
     * Values sent as the azione parameter by invokeSubscription: login sends 1 and getSubscription
     * sends 6.
     */
    private static final int SERVICE_SUBSCRIPTION_LOGIN = 1;
    private static final int SERVICE_SUBSCRIPTION_TRIGGER = 5;
    private static final int SERVICE_SUBSCRIPTION_GET = 6;

    /**
     * Private file names in the app's internal storage: SUBSCRIBER_STORAGE holds the last raw XML
     * reply and UNAIVALABILITY_STORAGE holds the last downloaded list text.
     */
    private static final String SUBSCRIBER_STORAGE = "substorage";
    private static final String UNAIVALABILITY_STORAGE = "unaivalabilitystorage";

    /**
     * Used for the connectivity check and to open, read and delete the private files.
     */
    private Context context;

    /**
     * The same client instance serves every request made by this class.
     */
    private DefaultHttpClient httpClient;

    public SubscriptionManager(Context context, DefaultHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
        Log.d(TAG, "COSTRUTTORE");
    }

    /**
     * Sends a purchase with the receipt in datasend and modusabb 0. Returns null when offline or
     * when the status is not 200. Unlike restoreSubscription, it does not store the reply, so the
     * offline fallback keeps whatever copy was saved before.
     */
    public Subscription buySubscription(String userId, String userPassword, String uid, String receipt, String editionCode, String subscriptionTypeCode) {
        Subscription subs = null;

        if (NetworkUtils.isNetworkConnected(context)) {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tiposrv", "0"));
            params.add(new BasicNameValuePair("datasend", receipt)); // la verifica
            params.add(new BasicNameValuePair("tipodispositivo", "6"));
            params.add(new BasicNameValuePair("user", userId));
            params.add(new BasicNameValuePair("pwd", userPassword));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("azione", "50"));
            params.add(new BasicNameValuePair("edizione", editionCode));
            params.add(new BasicNameValuePair("modusabb", "0")); // 0=nuova sub//
                                                                 // 1=restore
                                                                 // sub
            params.add(new BasicNameValuePair("tipoabb", subscriptionTypeCode));

            // The password is masked in this log output; the other values are logged as sent.
            Log.w(TAG, "tiposrv" + "0");
            Log.w(TAG, "datasend" + receipt); // la verifica
            Log.w(TAG, "tipodispositivo" + "6");
            Log.w(TAG, "user" + userId);
            Log.w(TAG, "pwd" + "***");
            Log.w(TAG, "uid" + uid);
            Log.w(TAG, "azione" + "50");
            Log.w(TAG, "edizione" + editionCode);
            Log.w(TAG, "modusabb" + "0"); // 0=nuova sub// 1=restore sub
            Log.w(TAG, "tipoabb" + subscriptionTypeCode);

            PageResponse response = NetworkUtils.postUrl(httpClient, SERVICE_STORE_URL, params);

            // Only a 200 reply is parsed; any other status logs the body and leaves subs null.
            if (response.getStatusCode() == 200) {
                Log.w(TAG, "buySubscription Response OK (200)");
                String responseBody = response.getHtml();
                // Masking applies only to the logged copy; parseXml still receives the original
                // body, including the real pwd value.
                Log.w(TAG, withoutPassword(responseBody));
                subs = parseXml(responseBody);
            } else {
                Log.e("ERRORE: ", response.getHtml());
            }
        }
        return subs;
    }

    /**
     * Sends only the uid with modusabb 1, with no credentials. Returns null when offline or on a
     * non-200 status.
     */
    public Subscription restoreSubscription(String uid) {
        Subscription subs = null;

        Log.d(TAG, "restoreSubscription()");
        if (NetworkUtils.isNetworkConnected(context)) {

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("modusabb", "1")); // 0=nuova sub// 1=restore sub

            Log.d(TAG, "UID: " + uid);

            PageResponse response = NetworkUtils.postUrl(httpClient, SERVICE_STORE_URL, params);

            if (response.getStatusCode() == 200) {
                Log.w(TAG, "restoreSubscription Response OK (200)");
                String responseBody = response.getHtml();
                Log.w(TAG, withoutPassword(responseBody));
                subs = parseXml(responseBody);
                // The body is stored even if parsing yielded an empty Subscription, replacing any
                // earlier copy. A later offline login then reads this restored data, but only if
                // its email matches that login's user id.
                writeFileToInternalStorage(SUBSCRIBER_STORAGE, responseBody);

            } else {
                Log.w(TAG, "W1: " + response.getHtml());
            }
        }
        return subs;
    }

    public Subscription getSubscription(String userId, String userPassword) {
        Log.d(TAG, "getSubscription()");
        // Same request as login; only the azione value differs.
        return invokeSubscription(userId, userPassword, SERVICE_SUBSCRIPTION_GET);
    }

    public Subscription login(String userId, String userPassword) {
        Log.d(TAG, "login()");
        return invokeSubscription(userId, userPassword, SERVICE_SUBSCRIPTION_LOGIN);
    }

    /**
     * Online, it posts user, pwd, azione and a ver string and returns the parsed reply. It returns
     * null on a non-200 status, and the stored copy is then left unchanged. Offline, it rebuilds
     * the result from the last stored reply instead.
     */
    private Subscription invokeSubscription(String userId, String userPassword, int serviceType) {

        Subscription subs = null;

        Log.d(TAG, "invokeSubscription()");
        if (NetworkUtils.isNetworkConnected(context)) {
            // The capacity of 4 is only an initial size; the list grows to hold the fifth
            // parameter, ver.
            List<NameValuePair> params = new ArrayList<>(4);
            params.add(new BasicNameValuePair("user", userId));
            params.add(new BasicNameValuePair("pwd", userPassword));
            params.add(new BasicNameValuePair("azione", Integer.toString(serviceType)));

            String phoneModel = android.os.Build.MODEL;
            String phoneVersion = android.os.Build.VERSION.RELEASE;
            // ver joins model and release with " v": a MODEL of X and a RELEASE of 9 give "X v9".
            params.add(new BasicNameValuePair("ver", phoneModel + " v" + phoneVersion));

            Log.d(TAG, "Phone: " + phoneModel + " v" + phoneVersion);

            PageResponse response = NetworkUtils.postUrl(httpClient, SERVICE_BASE_URL, params);

            if (response.getStatusCode() == 200) {
                String responseBody = response.getHtml();
                Log.w(TAG, withoutPassword(responseBody));
                subs = parseXml(responseBody);
                // Saving the raw body here is what feeds the offline branch below on a later call.
                writeFileToInternalStorage(SUBSCRIBER_STORAGE, responseBody);
            }
        } else {
            // Offline: fall back to the last stored subscription of the same user
            String xmlResponse = readFileFromInternalStorage(SUBSCRIBER_STORAGE);
            // If nothing was stored, readFileFromInternalStorage returns an empty string. Parsing
            // then fails inside parseXml, which still returns a new Subscription with no fields
            // set.
            subs = parseXml(xmlResponse);

            // A stored copy whose email differs from userId is not returned; the caller gets a
            // fresh Subscription instead. A matching copy is flagged offline so callers can tell
            // it did not come from the server.
            if ((subs.getEmail() != null) && (subs.getEmail().equals(userId))) {
                subs.setOffline(true);
            } else {
                subs = new Subscription();
            }
        }

        return subs;
    }

    /**
     * Makes no connectivity check. A non-200 reply leaves the stored list untouched, and
     * getUnaivalabilityList reads only that stored copy, so it sees new data only after this has
     * succeeded.
     */
    public void retrieveUnaivalabilityList() {
        Log.d(TAG, "retrieveUnaivalabilityList()");
        PageResponse response = NetworkUtils.downloadUrl(httpClient, SERVICE_UNAIVALABILITY_LIST_URL);

        if (response.getStatusCode() == 200) {
            String responseBody = response.getHtml();
            Log.w(TAG, responseBody);
            writeFileToInternalStorage(UNAIVALABILITY_STORAGE, responseBody);
        }
    }

    public HashMap<String, String> getUnaivalabilityList() {

        // Dates come in as day/month/year text and are rekeyed as compact year-month-day strings.
        SimpleDateFormat sdfIt = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
        SimpleDateFormat sdfParams = new SimpleDateFormat("yyyyMMdd", Locale.ITALY);

        Log.d(TAG, "getUnaivalabilityList()");
        HashMap<String, String> unaivalabilityList = new HashMap<>();

        // Reading appends a line separator after every line, so removing "\n" joins entries split
        // across lines into one token stream. When the file is missing, the read gives an empty
        // string and the map comes back empty.
        String input = readFileFromInternalStorage(UNAIVALABILITY_STORAGE).replaceAll("\n", "");
        if (input != null) {
            // Entries are "date|message;" pairs
            StringTokenizer st = new StringTokenizer(input, "|;");
            // Tokens alternate between date and message. For "d1|m1;d2|m2;" the pairs are d1 with
            // m1 and d2 with m2. A message cannot contain | or ;, because those characters split
            // tokens.
            while (st.hasMoreElements()) {
                String date = st.nextToken();
                String message = st.nextToken();

                try {
                    // The key uses the same yyyyMMdd pattern that triggerEdition sends as dataed.
                    // A repeated date overwrites the earlier message in the map.
                    date = sdfParams.format(sdfIt.parse(date));
                    unaivalabilityList.put(date, message);
                } catch (ParseException e) {
                    // An unparseable date drops that pair and skips its log line. The message
                    // token was already consumed, so the next pair stays aligned.
                    continue;
                }

                Log.w(TAG, "Unaivalability List: " + date + " -> " + message);
            }
            return unaivalabilityList;
        }
        return unaivalabilityList;
    }

    /**
     * Requests one edition for a date and type and returns the parsed reply, or null on a non-200
     * status. The reply is not stored, so the offline copy still comes from the last login,
     * getSubscription or restore.
     */
    public Subscription triggerEdition(String userId, String userPassword, String uid, Date date, Edition.Type type) {

        Subscription subs = null;

        Log.d(TAG, "triggerEdition()");
        if (NetworkUtils.isNetworkConnected(context)) {
            List<NameValuePair> params = new ArrayList<>(4);

            // Demo credentials are used only when both values are empty; if just one is empty,
            // both are sent as given.
            if (userId.equals("") & userPassword.equals("")) {
                params.add(new BasicNameValuePair("user", "demo"));
                params.add(new BasicNameValuePair("pwd", "demo"));
            } else {
                params.add(new BasicNameValuePair("user", userId));
                params.add(new BasicNameValuePair("pwd", userPassword));
            }

            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("azione", "6"));
            // The date is sent as eight digits, year then month then day.
            params.add(new BasicNameValuePair("dataed", new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date)));
            params.add(new BasicNameValuePair("siglaed", type.getCode()));

            Log.d(TAG, "user: " + userId);
            Log.d(TAG, "pwd: " + "***");
            Log.d(TAG, "uid: " + uid);
            Log.d(TAG, "azione: " + Integer.toString(SERVICE_SUBSCRIPTION_TRIGGER));
            Log.d(TAG, "dataed: " + new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date));
            Log.d(TAG, "siglaed: " + type.getCode());

            String phoneModel = android.os.Build.MODEL;
            String phoneVersion = android.os.Build.VERSION.RELEASE;
            params.add(new BasicNameValuePair("ver", phoneModel + " v" + phoneVersion));

            Log.d(TAG, "Phone: " + phoneModel + " v" + phoneVersion);

            PageResponse response = NetworkUtils.postUrl(httpClient, SERVICE_BASE_URL, params);

            if (response.getStatusCode() == 200) {
                String responseBody = response.getHtml();
                Log.d(TAG, "XML: " + withoutPassword(responseBody));
                subs = parseXml(responseBody);
            }
        } else {
            // Offline fallback, the same as in invokeSubscription: the stored reply is used only
            // when its email equals userId, and is flagged offline.
            String xmlResponse = readFileFromInternalStorage(SUBSCRIBER_STORAGE);
            subs = parseXml(xmlResponse);

            if ((subs.getEmail() != null) && (subs.getEmail().equals(userId))) {
                subs.setOffline(true);
            } else {
                subs = new Subscription();
            }
        }
        return subs;

    }

    /**
     * Used only for log output. "<pwd>abc</pwd>" becomes "<pwd>***</pwd>". Because the pattern
     * stops at the first '<', a pwd element holding nested markup is left unmasked.
     */
    private static String withoutPassword(String xml) {
        return xml.replaceAll("<pwd>[^<]*</pwd>", "<pwd>***</pwd>");
    }

    /**
     * Reads only the direct children of the root element, so nested elements deeper down are never
     * visited. Fields are set in document order, so a repeated element overwrites the earlier
     * value. The Subscription is returned even when parsing stops early, holding whatever was set
     * before the stop.
     */
    private Subscription parseXml(String xmlAsString) {

        Log.d(TAG, "parseXml()");
        Subscription subscription = new Subscription();
        Element unit, unitField;
        NodeList nodeList;
        Node node;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);

        try {
            InputStream input = new ByteArrayInputStream(xmlAsString.getBytes("UTF-8"));

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references stay as nodes instead of being replaced by their text.
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(input);

            unit = document.getDocumentElement();
            nodeList = unit.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                // The element check skips the whitespace text nodes found between elements.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    unitField = (Element) node;

                    String nodeName = unitField.getNodeName();
                    String nodeValue = "";

                    if (unitField.hasChildNodes()) {
                        // Only the first child is read, so for plain text this is the whole text.
                        // An element with no children gives an empty string.
                        nodeValue = unitField.getFirstChild().getNodeValue();
                    }

                    if (nodeName.equals("idabbonato")) {
                        subscription.setId(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("email")) {
                        subscription.setEmail(nodeValue);
                    } else if (nodeName.equals("nome")) {
                        subscription.setName(nodeValue);
                    } else if (nodeName.equals("cognome")) {
                        subscription.setSurname(nodeValue);
                    } else if (nodeName.equals("tipoabb")) {
                        List<Edition.Type> editionTypes = new ArrayList<>();

                        // Each comma-separated entry is trimmed and its first four characters are
                        // dropped: " abcdXY" trims to "abcdXY" and yields the code "XY". Codes
                        // that byCode does not recognise are left out of the list.
                        List<String> l = new ArrayList<>(Arrays.asList(nodeValue.split(",")));

                        for (String editionType : l) {
                            // The first four characters are a prefix before the edition code
                            String code = editionType.trim().substring(4);
                            Log.d(TAG, "Edition Type: " + code);
                            Edition.Type type = Edition.Type.byCode(code);
                            if (type != null) {
                                editionTypes.add(type);
                            }
                        }

                        subscription.setTypes(editionTypes);
                    } else if (nodeName.equals("dtatt")) {
                        try {
                            // For each date field, a parse error is swallowed: the field stays
                            // unset and the loop moves on to the next element.
                            subscription.setActivationDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("lastaccess")) {
                        try {
                            subscription.setLastAccessDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("attivato")) {
                        Log.d(TAG, "XML Subscription Active: " + nodeValue);
                        // The match ignores case; any other value, including an empty one, sets
                        // the subscription inactive.
                        subscription.setActive(nodeValue.equalsIgnoreCase("VERO"));
                    } else if (nodeName.equals("dtscad")) {
                        try {
                            Log.d(TAG, "XML Expiration: " + nodeValue);
                            subscription.setExpiryDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("scatti")) {
                        // For every integer field, an empty or non-numeric value throws
                        // NumberFormatException. That is caught only outside the loop, so the
                        // remaining elements are not read.
                        subscription.setTokens(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("scattidaya")) {
                        subscription.setTokensDay(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("scattidaymaxa")) {
                        subscription.setTokensDayMax(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("scattieff")) {
                        subscription.setTokensUsed(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("dtscattidaya")) {
                        try {
                            subscription.setTokensDayDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("azione")) {
                        subscription.setAction(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("iderror")) {
                        subscription.setErrorCode(Integer.parseInt(nodeValue));
                    } else if (nodeName.equals("siglaed")) {
                        subscription.setEditionCode(nodeValue);
                    } else if (nodeName.equals("dataed")) {
                        try {
                            subscription.setEditionDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("service")) {
                        subscription.setService(nodeValue);
                    } else if (nodeName.equals("ver")) {
                        subscription.setVersion(nodeValue);
                    } else if (nodeName.equals("tipodispositivo")) {
                        subscription.setDevice(nodeValue);
                    } else if (nodeName.equals("dataserver")) {
                        try {
                            subscription.setServerDate(sdf.parse(nodeValue));
                        } catch (ParseException ignore) {
                        }
                    } else if (nodeName.equals("msgerror")) {
                        subscription.setErrorMessage(nodeValue);
                    } else if (nodeName.equals("appstore")) {
                        // True only for the exact text "1".
                        subscription.setAppStore(nodeValue.equals("1"));
                    } else if (nodeName.equals("tiporichiesta")) {
                        subscription.setRequestType(nodeValue);
                    } else if (nodeName.equals("uid")) {
                        // Both uid and unique_identifier fill the same field, so whichever comes
                        // later in the document wins.
                        subscription.setUid(nodeValue);
                    } else if (nodeName.equals("unique_identifier")) {
                        subscription.setUid(nodeValue);
                    } else if (nodeName.equals("purchase_date")) {
                        try {
                            // An empty purchase date is skipped. Unlike the other date fields, a
                            // parse failure here is logged rather than silently ignored.
                            if (!nodeValue.equals(""))
                                subscription.setPurchaseDate(sdf.parse(nodeValue));
                        } catch (ParseException e) {
                            Log.w(TAG, "W2: " + e);
                        }
                    } else if (nodeName.equals("pwd")) {
                        // The real password from the reply is kept, because parseXml receives the
                        // unmasked body.
                        subscription.setPassword(nodeValue);
                    } else if (nodeName.equals("fulltipoabb")) {
                        subscription.setSubscriptionType(nodeValue);
                    } else if (nodeName.equals("edizione")) {
                        subscription.setEditionType(nodeValue);
                    } else if (nodeName.equals("numedi")) {
                        subscription.setEditionsCount(Integer.parseInt(nodeValue));
                    } else {
                        // Unknown elements are only logged; parsing continues with the next child.
                        Log.e(TAG, String.format("Unknown Element: %s = %s", nodeName, nodeValue));
                    }
                }
            }

        } catch (NumberFormatException e) {
            // Each failure below is logged, and the partly filled Subscription is still returned.
            Log.e(TAG, e.toString());
        } catch (SAXException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (ParserConfigurationException e) {
            Log.e(TAG, e.toString());
        } catch (FactoryConfigurationError e) {
            Log.e(TAG, e.toString());
        }

        return subscription;
    }

    /**
     * MODE_PRIVATE replaces any existing content of the file. Errors are printed and swallowed, so
     * the caller cannot tell whether the write succeeded.
     */
    private void writeFileToInternalStorage(String fileName, String body) {

        Log.d(TAG, "writeFileToInternalStorage()");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));

            bw.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close flushes the BufferedWriter; without it, buffered text might never reach the
            // file. It runs in finally so the stream is closed even when write fails.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file text with a separator appended after every line, including the last. With a
     * "\n" separator, lines a and b come back as "a\nb\n". A missing or unreadable file gives an
     * empty string or the part read so far, never an exception.
     */
    private String readFileFromInternalStorage(String fileName) {
        BufferedReader br = null;

        Log.d(TAG, "readFileFromInternalStorage()");
        String line;
        String lineBreak = System.getProperty("line.separator");
        StringBuffer stringBuffer = new StringBuffer();
        try {
            br = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line + lineBreak);
            }
        } catch (Exception e) {
            // A missing or unreadable file yields what was read so far
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return stringBuffer.toString();
    }
    
    /**
     * Deletes only the stored subscription reply, not the unavailability list. Afterwards the
     * offline fallback reads an empty string and, through the email check, returns a fresh
     * Subscription.
     */
    public void removeSubscription() {
        Log.d(TAG, "removeSubscription()");
        context.deleteFile(SUBSCRIBER_STORAGE);
    }
    
}
