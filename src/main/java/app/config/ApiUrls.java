package app.config;

/**
 * Endpoint overrides, used only when EkycConfig.useCustomUrls is on and the value is not empty.
 */
public class ApiUrls {
    public static String addFileUrl = "";
    public static String ocrFrontUrl = "";
    public static String ocrIdUrl = "";
    public static String cardLivenessUrl = "";
    public static String faceLivenessUrl = "";
    public static String faceLiveness3dUrl = "";
    public static String faceCompareUrl = "";
    public static String faceMaskUrl = "";
    public static String faceVerifyUrl = "";
    public static String faceAddUrl = "";
}
