/*
 * Holds the parameter names used in request query strings and builds key=value pairs from them.
 * The boolean, double and int overloads of formed turn the value into text with String.valueOf.
 * They all pass through the two-string form into the three-argument form, which joins key and
 * value with = and may put & in front. Pairs from the two-argument overloads always begin with &,
 * so only the three-argument form called with false can start a query.
 */
package com.ixlazo.alfred.comms.data;

public class QueryConstants {

    public static final String CLIENT_VERSION = "client_version";
    public static final String OS_VERSION = "os_version";
    public static final String DEVICE_MODEL = "device_model";
    public static final String DEVICE_PLATFORM = "device_platform";
    public static final String LOCALE = "locale";
    public static final String FACEBOOK_ID = "fbid";
    public static final String FACEBOOK_TOKEN = "fbtoken";
    public static final String FACEBOOK_EXPIRATION = "fbexpiration";
    public static final String ORIGIN = "origin";
    public static final String CHANNELS = "channels";
    public static final String QUERY = "query";
    public static final String Q_LOC = "qloc";
    public static final String DEST_LOC = "dest_loc";
    public static final String DEST_TIME = "dest_time";
    public static final String DEST_RADIUS = "dest_radius";
    public static final String ITEM_ID = "itemid";
    public static final String DID = "did";
    public static final String ACTION = "action";
    public static final String TEACH_INTENT = "intent";
    public static final String ID_LIST = "idlist";
    public static final String Q_ID = "qid";
    public static final String CHOICE = "choice";
    public static final String ACTION_SOURCE = "action_source";
    public static final String CHID = "chid";
    public static final String NAME = "name";
    public static final String RESPONSE = "response";
    public static final String DP = "dp";
    public static final String MAX_QNUM = "max_qnum";
    public static final String MODE = "mode";
    public static final String LOCATION = "loc";
    public static final String LOCAL_TIME = "localtime";
    public static final String UID = "uid";
    public static final String GOOGLE_ID = "gid";
    public static final String GOOGLE_TOKEN = "gtoken";
    public static final String GOOGLE_USERNAME = "gusername";
    public static final String GOOGLE_PROFILE_IMAGE = "gprofileimage";
    
    public static final String ACCESS = "chaccess";
    public static final String WITH = "with";
    public static final String Q_NUM = "qnum";
    public static final String START = "start";
    public static final String BUSINESSES = "businesses";
    
    /**
     * These are the separators formed uses: EQUALS joins a key to its value, and AND goes between
     * pairs.
     */
    public static final String EQUALS = "=";
    public static final String AND = "&";
    
    // Builds "key=value", prefixed with "&" when and is true
    public static String formed(String key, String value, boolean and) {
        // Key and value are joined as given, with no escaping, so a value that holds & or = reads
        // as extra pairs. For example, formed("qnum", "5", false) gives qnum=5, and passing true
        // gives &qnum=5.
        String toReturn = key + EQUALS + value;
        return ((and) ? (AND + toReturn) : toReturn);
    }
    
    /**
     * Always adds the & prefix, which suits every pair after the first one.
     */
    public static String formed(String key, String value) {
        return formed(key, value, true);
    }
    
    public static String formed(String key, boolean value) {
        return formed(key, String.valueOf(value));
    }
    
    /**
     * String.valueOf decides the text. For example, 2.5 gives 2.5 and 3.0 gives 3.0, while very
     * large values use E notation, such as 1.0E7.
     */
    public static String formed(String key, double value) {
        return formed(key, String.valueOf(value));
    }
    
    public static String formed(String key, int value) {
        return formed(key, String.valueOf(value));
    }
    
  
}
