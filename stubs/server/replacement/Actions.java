// Part of the server replacement (see Server).
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers every action the server answers.
 */
final class Actions {

    private Actions() {
    }

    static void registerAll(Server server) {
        registerConfig(server);
        LoginActions.register(server);
        MainActions.register(server);
        LogActions.register(server);
        EventActions.register(server);
        AddressActions.register(server);
        AuthActions.register(server);
        SignupActions.register(server);
        JournalActions.register(server);
        ProfileActions.register(server);
        EmployeeActions.register(server);
    }

    /**
     * The environments the app may work in, each pointing at this server.
     */
    private static void registerConfig(Server server) {
        server.onOpen("appConfig", request -> {
            JsonArray environments = new JsonArray();
            for (JsonElement element : server.state.list("environments")) {
                JsonObject environment = element.getAsJsonObject().deepCopy();
                environment.addProperty("ssoUrl", State.flag(environment, "isSAMLEnabled")
                        ? server.baseUrl() + "saml?cookie=userInfo&user=" + State.text(environment, "idpUser") : server.url());
                environments.add(environment);
            }
            return Reply.ok(environments);
        });
        server.onOpen("AjaxBean_logMobException", request -> {
            server.state.list("mobileExceptions").add(request.object);
            return Reply.ok(null);
        });
    }
}
