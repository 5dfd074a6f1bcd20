/*
 * Defines the numeric result codes a reply can carry, most of them paired with a fixed message
 * string named with a _MSG suffix. Every RESULT_CODE_ value is distinct. Most of the codes end in
 * 1 (11, 21 and so on up to 361), while the 5000 range holds full sentences addressed to the user.
 * Nothing links a code to its message except the shared name, so the two must be changed together.
 */
package com.ixlazo.alfred.comms.data;

public class ResponseConstants {

    /**
     * GenericResponse.defaultOKResponse sets this code, with text equal to the message below.
     */
    public static final int RESULT_CODE_OK = 0;
    public static final String RESULT_CODE_OK_MSG = "Everything is cool!";
    
    /**
     * 1001 is the only four-digit code below the 5000 range.
     */
    public static final int RESULT_CODE_ENGINE_ERROR = 1001;
    public static final String RESULT_CODE_ENGINE_ERROR_MSG = "Engine error";
    
    /**
     * No code constant goes with this text; it stands alone as a yes/no prompt.
     */
    public static final String RESULT_INTERNET_ACCESS_MESSAGE = "I seem to be having trouble access the internet, would you like to retry?";

    public static final int RESULT_CODE_BAD_CMD = 21;
    public static final String RESULT_CODE_BAD_CMD_MSG = "Did not understand the request";

    public static final int RESULT_CODE_MISSING_DEST_LOC_AND_LOC = 81;
    public static final String RESULT_CODE_MISSING_DEST_LOC_AND_LOC_MSG = "no destination location or user location provided";

    public static final int RESULT_CODE_AUTH_FAILURE = 201;
    public static final String RESULT_CODE_AUTH_FAILURE_MSG = "user authentication failed";
    
    /**
     * This code has no _MSG string to go with it.
     */
    public static final int RESULT_CODE_BACKEND_ERROR = 991;

    public static final int RESULT_CODE_BAD_ACTION = 71;
    public static final String RESULT_CODE_BAD_ACTION_MSG = "invalid user action";

    public static final int RESULT_CODE_BAD_CELLIXIS_API_ID = 11;
    public static final String RESULT_CODE_BAD_CELLIXIS_API_ID_MSG = "invalid clxid";

    public static final int RESULT_CODE_BAD_DEVICE_ID = 31;
    public static final String RESULT_CODE_BAD_DEVICE_ID_MSG = "invalid device id";

    public static final int RESULT_CODE_BAD_ITEM_ID = 61;
    public static final String RESULT_CODE_BAD_ITEM_ID_MSG = "invalid item id";

    /**
     * These two codes, 100 and 101, break the ends-in-1 pattern, and neither has a message string.
     */
    public static final int RESULT_CODE_BAD_QLOC = 100;
    public static final int RESULT_CODE_BAD_DEST_LOC = 101;
    public static final int RESULT_CODE_BAD_LATITUDE = 111;
    public static final String RESULT_CODE_BAD_LATITUDE_MSG = "invalid latitude";

    public static final int RESULT_CODE_BAD_LONGITUDE = 121;
    public static final String RESULT_CODE_BAD_LONGITUDE_MSG = "invalid longitude";

    public static final int RESULT_CODE_BAD_RADIUS = 130;
    public static final String RESULT_CODE_BAD_RADIUS_MSG = "search radius too large";

    public static final int RESULT_CODE_BAD_CHANNEL_ID = 141;
    public static final String RESULT_CODE_BAD_CHANNEL_ID_MSG = "invalid channel id";

    public static final int RESULT_CODE_BAD_CHANNEL_ID_OR_OWNER = 151;
    public static final String RESULT_CODE_BAD_CHANNEL_ID_OR_OWNER_MSG = "invalid channel id or owner";

    public static final int RESULT_CODE_BAD_CHANNEL_NAME = 161;
    public static final String RESULT_CODE_BAD_CHANNEL_NAME_MSG = "invalid channel name";

    public static final int RESULT_CODE_BAD_CHANNEL_STATUS = 171;
    public static final String RESULT_CODE_BAD_CHANNEL_STATUS_MSG = "invalid channel status";

    public static final int RESULT_CODE_BAD_QUERY_STRING = 181;
    public static final String RESULT_CODE_BAD_QUERY_STRING_MSG = "invalid query";

    public static final int RESULT_CODE_BAD_ID_LIST = 191;
    public static final String RESULT_CODE_BAD_ID_LIST_MSG = "invalid id list";

    public static final int RESULT_CODE_BAD_SIGNATURE = 981;
    public static final String RESULT_CODE_BAD_SIGNATURE_MSG = "invalid signature";

    public static final int RESULT_CODE_BAD_USER_ID = 41;
    public static final String RESULT_CODE_BAD_USER_ID_MSG = "invalid user id";

    public static final int RESULT_CODE_BAD_USER_NAME = 51;
    public static final String RESULT_CODE_BAD_USER_NAME_MSG = "invalid user name";

    public static final int RESULT_CODE_MISSING_LOC = 91;
    public static final String RESULT_CODE_MISSING_LOC_MSG = "no user loccation provided";

    public static final int RESULT_CODE_CHANNEL_ALREADY_EXIST = 231;
    public static final String RESULT_CODE_CHANNEL_ALREADY_EXIST_MSG = "channel name already used";

    public static final int RESULT_CODE_CHANNEL_NOT_EXIST = 241;
    public static final String RESULT_CODE_CHANNEL_NOT_EXIST_MSG = "channel does not exist";

    public static final int RESULT_CODE_USER_EDIT_FAILURE = 211;
    public static final String RESULT_CODE_USER_EDIT_FAILURE_MSG = "user edit failed";

    public static final int RESULT_CODE_USER_DELETE_FAILURE = 221;
    public static final String RESULT_CODE_USER_DELETE_FAILURE_MSG = "user deletion failed";

    public static final int RESULT_CODE_USER_NOT_EXIST = 251;
    public static final String RESULT_CODE_USER_NOT_EXIST_MSG = "user does not exist";

    public static final int RESULT_CODE_USER_NOT_AUTHORIZED = 261;
    public static final String RESULT_CODE_USER_NOT_AUTHORIZED_MSG = "unauthorized user";

    public static final int RESULT_CODE_BAD_CH_OWNER = 271;
    public static final String RESULT_CODE_BAD_CH_OWNER_MSG = "invalid channel owner";

    public static final int RESULT_CODE_BAD_INVITE_TO_ADDRESS = 281;
    public static final String RESULT_CODE_BAD_INVITE_TO_ADDRESS_MSG = "invalid destination address";

    public static final int RESULT_CODE_BAD_INVITE_SMS_TO_ADDRESS = 291;
    public static final String RESULT_CODE_BAD_INVITE_SMS_TO_ADDRESS_MSG = "invalid SMS destination address";

    public static final int RESULT_CODE_BAD_INVITE_TYPE = 301;
    /**
     * The message names the only two accepted invite types, email and sms.
     */
    public static final String RESULT_CODE_BAD_INVITE_TYPE_MSG = "invalide invite type, must be email or sms";

    public static final int RESULT_CODE_BAD_INVITE_CARRIER_NAME = 311;
    public static final String RESULT_CODE_BAD_INVITE_CARRIER_NAME_MSG = "invalid carrier name";

    public static final int RESULT_CODE_SEND_INVITE_FAILURE = 321;
    public static final String RESULT_CODE_SEND_INVITE_FAILURE_MSG = "failed to send invite";

    public static final int RESULT_CODE_USER_CLEANUP_FAILURE = 331;
    public static final String RESULT_CODE_USER_CLEANUP_FAILURE_MSG = "user cleanup failed";

    public static final int RESULT_CODE_CF_FINDSIMILAR_FAILURE = 341;
    public static final String RESULT_CODE_CF_FINDSIMILAR_FAILURE_MSG = "failed to find similar CF items";

    public static final int RESULT_CODE_TRAINING_INITIALIZE_FAILURE = 351;
    public static final String RESULT_CODE_TRAINING_INITIALIZE_FAILURE_MSG = "failed to initialize training session";

    public static final int RESULT_CODE_TRAINING_QUESTION_FAILURE = 361;
    public static final String RESULT_CODE_TRAINING_QUESTION_FAILURE_MSG = "failed to generate training question";
    
    /**
     * This is a separate severity scale, not a set of result codes. SOFT_ERROR has the same value
     * as RESULT_CODE_OK (0), and HARD_ERROR has the same value as the code
     * GenericResponse.errorResponse sets (1). A plain int compare therefore cannot tell which
     * scale a number comes from.
     */
    public static final int SOFT_ERROR = 0;
    public static final int HARD_ERROR = 1;
    
    /**
     * The minor message tells the user to give a location, while the major one asks whether they
     * want to. Both texts use the typographic apostrophe ’, so the file must be compiled with the
     * encoding it is saved in.
     */
    public static final int RESULT_CODE_GPS_MINOR_ERROR = 5000;
    public static final String RESULT_CODE_GPS_MINOR_ERROR_MSG = "I couldn’t find your GPS location. Please specify your location for more accurate results.";
    public static final int RESULT_CODE_GPS_MAJOR_ERROR = 5001;
    public static final String RESULT_CODE_GPS_MAJOR_ERROR_MSG = "Sorry I couldn’t find your GPS location. Would you like to specify a location manually?";
    
    /**
     * The 10 in this text and the 25 in the next text exist only inside the strings. No constant
     * here holds those radii, so the figures must be edited by hand if the range they describe
     * changes.
     */
    public static final int RESULT_CODE_CHANNEL_CREATE_EXPAND_RANGE_1_ERROR = 5010;
    public static final String RESULT_CODE_CHANNEL_CREATE_EXPAND_RANGE_1_ERROR_MSG = "I’ve expanded my search radius to 10 miles, since I couldn’t find enough places.";
    
    public static final int RESULT_CODE_CHANNEL_CREATE_EXPAND_RANGE_2_ERROR = 5020;
    public static final String RESULT_CODE_CHANNEL_CREATE_EXPAND_RANGE_2_ERROR_MSG = "I’ve expanded my search radius to 25 miles, since I couldn’t find enough places.";
    
    /**
     * In numbering, 5030 follows the two expanded-radius codes, 5010 and 5020.
     */
    public static final int RESULT_CODE_CHANNEL_CREATE_NO_RESULT_ERROR = 5030;
    public static final String RESULT_CODE_CHANNEL_CREATE_NO_RESULT_ERROR_MSG = "Sorry, I couldn’t find any places in your area that match your request.";
    
    public static final int RESULT_CODE_GROUP_SUGGESTION_EXCLUSION_ERROR = 5040;
    /**
     * This holds the same code as text. It is a separate literal, so it must be kept equal to the
     * int above by hand.
     */
    public static final String RESULT_CODE_GROUP_SUGGESTION_EXCLUSION_ERROR_STR = "5040";
    /**
     * The text starts with a space and has no subject, so on its own it is only the tail of a
     * sentence. The constant's name spells SUGGESION, unlike the two code constants, so a search
     * for SUGGESTION does not find it.
     */
    public static final String RESULT_CODE_GROUP_SUGGESION_EXCLUSION_ERROR_MSG = " not considered in these recommendations due to their privacy settings.";

}
