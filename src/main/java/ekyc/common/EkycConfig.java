/*
 * Holds process-wide static settings that every activity and screen reads and writes, so a value
 * stays until something changes it. BaseActivity overwrites only the fields whose extras are
 * present, so an absent extra keeps the value from an earlier run in the same process.
 */
package ekyc.common;

import app.ocr.enums.DocumentType;
import app.ocr.enums.YesNo;
import identity.sdk.config.model.enums.CameraSide;

/**
 * Settings shared by every SDK screen and by IdentityApi. BaseActivity fills some of them from
 * the intent extras.
 */
public class EkycConfig {
    // Request headers and request fields
    public static String authorization = "";
    public static String tokenId = "";
    public static String tokenKey = "";
    public static String macAddress = "";
    public static String challengeCode = "";
    public static String clientSessionPrefix = "ANDROID";
    public static boolean isSimulator = false;
    /**
     * When this is on, BaseActivity.BASIC is sent as the crop parameter.
     */
    public static boolean cropEnabled = false;
    public static boolean validatePostcode = false;
    public static String idCard = "";
    public static String idType = "";
    public static String unit = "";

    // Test and override hooks
    public static boolean useMockImages = false;
    public static String mockFrontImage = "";
    public static String mockRearImage = "";
    public static String mockPortraitImage = "";
    public static String presetFrontImage = "";
    /**
     * When this is on, a non-empty ApiUrls field replaces the matching endpoint.
     */
    public static boolean useCustomUrls = false;

    // Flow options
    public static Integer documentType = DocumentType.IDENTITY_CARD.getValue();
    public static int cardType = 0;
    /**
     * Stores a YesNo value, where 1 is yes and 0 is no.
     */
    public static int scanQr = YesNo.NO.getValue();
    public static String language = "vi";
    public static boolean selectDocument = false;
    public static boolean showHelp = false;
    public static boolean showResultScreen = false;
    public static boolean checkLiveness = false;
    public static boolean checkMaskedFace = false;
    public static boolean callAddFace = false;
    public static boolean useFullImage = false;
    public static boolean uploadAtEnd = false;
    /**
     * Stores a CameraSide value, and EkycUtils.isFrontFirst compares against CameraSide.FRONT.
     */
    public static int cameraForPortrait = CameraSide.FRONT.getValue();

    // Look
    public static boolean customUi = false;
    public static boolean hideTrademark = false;
    public static int buttonColor = 0;
    public static int textColor = 0;
    public static int backgroundColor = 0;
    public static String titleHtml = "";
    public static String subtitleHtml = "";
    // Path of an image file
    public static String trademarkLogo = "";
    // In dp
    public static int trademarkWidth = 100;
    public static int trademarkHeight = 40;

    // Results
    public static String qrCodeResult = "";
    public static int validationCount = 0;
}
