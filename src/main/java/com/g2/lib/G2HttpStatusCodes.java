/*
 * Maps an HTTP status code to a short English sentence for the user; common 4xx and 5xx codes get
 * fixed text and any other code gets a generic one.
 */
package com.g2.lib;

/**
 * Text for HTTP status codes.
 */
public class G2HttpStatusCodes {

    public String GetMessage(int statusCode) {
        switch (statusCode) {
            case 400: return "Bad request.";
            case 401: return "Unauthorized.";
            case 403: return "Forbidden.";
            case 404: return "Not found.";
            case 405: return "Method not allowed.";
            case 408: return "Request timeout.";
            case 409: return "Conflict.";
            case 410: return "Gone.";
            case 413: return "Request entity too large.";
            case 415: return "Unsupported media type.";
            case 429: return "Too many requests.";
            case 500: return "Internal server error.";
            case 501: return "Not implemented.";
            case 502: return "Bad gateway.";
            case 503: return "Service unavailable.";
            case 504: return "Gateway timeout.";
            // Any unlisted code, 2xx or 0 included, falls back to the number itself; for example
            // 418 gives "HTTP error 418.".
            default: return "HTTP error " + statusCode + ".";
        }
    }
}
