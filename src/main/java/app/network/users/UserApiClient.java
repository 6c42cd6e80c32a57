/*
 * Fetches the users for an app, channel and role from the users-by-role endpoint and parses them.
 * The reply is checked at two levels: the top-level status, then the nested users_resp object and
 * its own status. A null reply or a missing users_resp throws through ApiErrors, and a failed
 * status throws through UserErrors.
 */
package app.network.users;

import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.errors.UserErrors;
import app.mapper.NameJsonParser;
import app.model.Money;
import app.util.AppHelpers;
import app.core.response.ApiErrors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserApiClient implements UserApi {
    @Override
    public List<Money> fetchUsers(long appId, String channel, long roleId, String tag) {
        Map<String, String> params = new HashMap<>();
        // Form params a, v and roleid carry the app id, channel and role id; tag is passed to the
        // web client separately.
        params.put("a", String.valueOf(appId));
        params.put("v", channel);
        params.put("roleid", String.valueOf(roleId));
        JSONObject response = Cysavex.getWebClient().fetchJson(AppHelpers.USERS_BY_ROLE_URL, null, null, params, tag);
        if (response == null) throw ApiErrors.fromException(new NullPointerException("Can't load users"));
        // Example: {"status":"failed"} throws here, before users_resp is read.
        if ("failed".equals(response.optString("status"))) throw UserErrors.throwLoadUsersError(response);
        JSONObject usersResp = response.optJSONObject("users_resp");
        if (usersResp == null) throw ApiErrors.fromException(new NullPointerException("Can't load users"));
        if ("failed".equals(usersResp.optString("status"))) throw UserErrors.throwLoadUsersError(usersResp);
        // The users array inside users_resp is handed to NameJsonParser; a missing array reaches
        // it as null.
        return new NameJsonParser().parseNames(usersResp.optJSONArray("users"));
    }
}
