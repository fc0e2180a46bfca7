// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Random;

/**
 * The logged-in user's profile (kept on the user's record), pictures, one-time codes ("otps":
 * user, field, value, code) that verify the e-mail or phone, and the password change.
 */
final class ProfileActions {

    private static final Random RANDOM = new Random();

    private ProfileActions() {
    }

    static void register(Server server) {
        State state = server.state;
        server.on("FNPageLoadBean_getData", request -> {
            String id = request.string("id");
            JsonObject data = new JsonObject();
            if ("EOEmpMain_Search_MBL_001".equals(id)) {
                data.add(id, EmployeeActions.search(state, request));
            } else {
                JsonObject group = new JsonObject();
                group.add("ProfileSetting_Clock", custUser(request.session().user));
                data.add(id, group);
            }
            return Reply.ok(null).put("data", data);
        });
        server.on("EOCustUser_updateCustUser", request -> {
            JsonObject user = request.session().user;
            String phone = request.string("phoneNumber");
            if (phone != null && !digits(phone).equals(digits(State.text(user, "phoneNumber")))) {
                user.addProperty("phoneNumber", phone);
                user.addProperty("isMobVerified", false);
            }
            for (String key : new String[]{"showContactInfo", "allowToViewSchedule"}) {
                if (request.object.has(key)) {
                    user.addProperty(key, request.flag(key));
                }
            }
            if (request.object.has("objLogoDetail")) {
                JsonObject image = state.byPk("images", request.number("objLogoDetail"));
                user.addProperty("objLogoDetail", State.pk(image));
                user.addProperty("objUrl", State.text(image, "url"));
            }
            return Reply.ok(custUser(user));
        });
        server.on("EOImgDetail_createEO", request -> {
            JsonObject image = state.add("images", new JsonObject());
            image.addProperty("url", state.baseUrl() + "images/" + State.pk(image));
            return Reply.ok(storeImage(image, request));
        });
        server.on("EOImgDetail_updateImage", request -> {
            JsonObject image = state.byPk("images", request.number("headerID"));
            if (image == null) {
                throw new ReplyException("Unknown picture.");
            }
            return Reply.ok(storeImage(image, request));
        });
        server.page("/images/", exchange -> serveImage(state, exchange));
        server.on("RIBLoginBean_gnrateOTP", request -> {
            String field = request.object.has("emailID") ? "emailID" : "phoneNumber";
            JsonObject otp = new JsonObject();
            otp.addProperty("user", State.pk(request.session().user));
            otp.addProperty("field", field);
            otp.addProperty("value", request.string(field));
            otp.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            state.add("otps", otp);
            JsonObject timer = new JsonObject();
            timer.add("otpExpiryTime", state.object("otpSettings").get("expirySeconds"));
            timer.add("resendOTPTime", state.object("otpSettings").get("resendSeconds"));
            return Reply.ok(timer);
        });
        server.on("RIBLoginBean_getVrifying", request -> {
            JsonObject user = request.session().user;
            String field = request.object.has("emailID") ? "emailID" : "phoneNumber";
            JsonObject otp = state.first("otps", o -> State.number(o, "user") == State.pk(user) && field.equals(State.text(o, "field"))
                    && State.text(o, "value").equals(request.string(field)) && State.text(o, "code").equals(request.string("otp")));
            if (otp == null) {
                throw new ReplyException("The code is not valid.");
            }
            state.remove("otps", State.pk(otp));
            user.addProperty("emailID".equals(field) ? "isEmailVerified" : "isMobVerified", true);
            return Reply.ok(null);
        });
        server.on("RIBLoginBean_changePassword", request -> {
            JsonObject user = request.session().user;
            if (!State.text(user, "password").equals(request.string("oldPassword"))) {
                throw new ReplyException("The old password is not correct.");
            }
            user.addProperty("password", request.string("newPassword"));
            return Reply.ok(null);
        });
    }

    /**
     * The user as the profile page reads it.
     */
    static JsonObject custUser(JsonObject user) {
        JsonObject custUser = LoginActions.person(user);
        custUser.addProperty("eoAltaUser_isEmailVerified", State.flag(user, "isEmailVerified"));
        custUser.addProperty("eoAltaMobUser_isMobVerified", State.flag(user, "isMobVerified"));
        custUser.addProperty("objLogoDetail", State.number(user, "objLogoDetail"));
        custUser.addProperty("showContactInfo", State.flag(user, "showContactInfo"));
        custUser.addProperty("allowToViewSchedule", State.flag(user, "allowToViewSchedule"));
        return custUser;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private static JsonObject storeImage(JsonObject image, Request request) {
        image.addProperty("entityName", request.string("entityName"));
        image.addProperty("detail", request.string("detail"));
        JsonObject detail = new JsonObject();
        detail.addProperty("primaryKey", State.pk(image));
        detail.addProperty("url", State.text(image, "url"));
        detail.addProperty("imgUrl", State.text(image, "url"));
        return detail;
    }

    private static void serveImage(State state, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject image = state.byPk("images", Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
        byte[] bytes = image != null ? Base64.getDecoder().decode(State.text(image, "detail")) : new byte[0];
        exchange.sendResponseHeaders(image != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
