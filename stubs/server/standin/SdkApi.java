package standin;

/**
 * The scan SDK's server endpoints (plugins/...).
 */
public class SdkApi {

    static void register(StandInServer server) {
    }
}
