// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * One-time codes, password resets, support staff logins, support requests and the web (SAML) login
 * page.
 */
final class AuthActions {

    private static final Random RANDOM = new Random();

    private AuthActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.onOpen("AjaxBean_sendOTP", request -> {
            String loginID = loginID(request);
            if (user(state, loginID) == null) {
                throw new ReplyException("No account uses " + loginID + ".");
            }
            return Reply.ok(sendOtp(state, loginID));
        });
        server.onOpen("AjaxBean_getVerification", request -> {
            checkOtp(state, request.string("emailID"), request.string("otp"));
            return Reply.ok(null);
        });
        server.onOpen("AjaxBean_resetPassword", request -> {
            JsonObject user = user(state, request.string("emailID"));
            if (user == null) {
                throw new ReplyException("No account uses this e-mail address.");
            }
            user.addProperty("password", request.string("password"));
            if ("changePassword".equalsIgnoreCase(State.text(user, "routeUrl"))) {
                user.remove("routeUrl");
            }
            return Reply.ok(null);
        });
        server.onOpen("AjaxBean_loginAsSupport", request -> Reply.ok(supportLogin(state, request, true)));
        server.onOpen("AjaxBean_idpLoginViaMob", request -> Reply.ok(supportLogin(state, request, false)));
        server.onOpen("AjaxBean_sendMobSupportReq", request -> {
            state.add("supportRequests", request.object.deepCopy());
            return Reply.ok(null, "Thank you. Our support team will contact you soon.");
        });
        server.page("/saml", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject user = user(state, query.get("user"));
            String value = user == null ? "" : "1".equals(query.get("details"))
                    ? Base64.getEncoder().encodeToString(Server.GSON.toJson(LoginActions.person(user)).getBytes(StandardCharsets.UTF_8))
                    : Server.GSON.toJson(LoginActions.loginResponse(state, user));
            byte[] page = "<html><body>Signed in</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", query.get("cookie") + "="
                    + URLEncoder.encode(value, "UTF-8").replace("+", "%20") + "; Path=/");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
    }

    static String loginID(Request request) {
        return request.string("emailID") != null ? request.string("emailID") : request.string("phoneNumber");
    }

    /**
     * The user with that e-mail address or phone number.
     */
    static JsonObject user(State state, String loginID) {
        return loginID == null ? null : state.first("users", u -> loginID.equalsIgnoreCase(State.text(u, "emailID"))
                || loginID.equals(State.text(u, "phoneNumber")));
    }

    /**
     * Keeps a new code for the e-mail address or phone number; the answer holds its timers.
     */
    static JsonObject sendOtp(State state, String loginID) {
        state.list("otps").asList().removeIf(otp -> loginID.equals(State.text(otp.getAsJsonObject(), "loginID")));
        JsonObject otp = new JsonObject();
        otp.addProperty("loginID", loginID);
        otp.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
        state.add("otps", otp);
        JsonObject settings = state.object("otpSettings");
        JsonObject timer = new JsonObject();
        timer.add("otpExpiryTime", settings.get("expirySeconds"));
        timer.add("resendOTPTime", settings.get("resendSeconds"));
        return timer;
    }

    static void checkOtp(State state, String loginID, String code) throws ReplyException {
        if (code == null || state.first("otps", otp -> loginID.equals(State.text(otp, "loginID")) && code.equals(State.text(otp, "otp"))) == null) {
            throw new ReplyException("The code is not valid.");
        }
    }

    /**
     * Support staff log in to a customer's account: straight away, or through the customer's
     * identity provider when it is on (first, with the staff's login; then with the details the
     * provider's page gave).
     */
    private static JsonObject supportLogin(State state, Request request, boolean first) throws ReplyException {
        String staffEmail = request.string("altaUserEmailID");
        if (state.first("supportStaff", s -> State.text(s, "emailID").equalsIgnoreCase(staffEmail)
                && State.text(s, "password").equals(request.string("passwordHash"))) == null) {
            throw new ReplyException("The e-mail or password is incorrect.");
        }
        JsonObject user = user(state, request.string("emailID"));
        if (user == null) {
            throw new ReplyException("No customer uses this e-mail address.");
        }
        return first && State.flag(user, "isIDPEnabled") ? idpAnswer(state, user, true) : LoginActions.loginResponse(state, user);
    }

    /**
     * A login answer that sends the app to the identity provider's page.
     */
    static JsonObject idpAnswer(State state, JsonObject user, boolean details) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isIDPEnabled", true);
        answer.addProperty("routeUrl", state.baseUrl() + "saml?cookie=idpUserDetails&details=" + (details ? 1 : 0)
                + "&user=" + State.text(user, "emailID"));
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
