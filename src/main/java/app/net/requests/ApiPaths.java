package app.net.requests;

/**
 * Paths of the SDK's API server, appended to PushConfig.getServerUrl(). All are POSTed with a
 * RequestParams JSON body.
 */
public class ApiPaths {

    /** Asks the server for a user id when none is stored. */
    public static final String userIdPath = "/api/user/id";

    /** Maps the page's web cookie id to the user. */
    public static final String webCookiePath = "/api/user/webcookie";

    /** Login, member data, push token and agreements. */
    public static final String memberActionPath = "/api/member/action";

    /** Events; the reply may carry a popup campaign. */
    public static final String eventPath = "/api/event";

    /** One campaign by its key; the reply has the same shape as an event's. */
    public static final String campaignPath = "/api/campaign";

    public static final String messageShownPath = "/api/report/shown";

    public static final String messageClickPath = "/api/report/click";
}
