/*
 * Throws ApiException for failed OTP send and verification replies, built by
 * AppErrors.fromResponse. Each method supplies its own default title and never returns normally.
 */
package app.errors;

import app.core.response.ApiException;

import org.json.JSONObject;

public class OtpErrors {

    public static void throwSendOtpError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "Can't send OTP");
    }

    public static void throwVerificationError(JSONObject response) throws ApiException {
        throw AppErrors.fromResponse(response, "OTP verification failed");
    }
}
