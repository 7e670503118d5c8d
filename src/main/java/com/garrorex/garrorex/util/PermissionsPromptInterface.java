package com.garrorex.garrorex.util;

/**
 * Callback of the permissions prompt. result is the user's answer; requestCode is the id the
 * caller passed to PromptForPermission.
 */
public interface PermissionsPromptInterface {
    void OnPermessionPromptResult(boolean result, int requestCode);
}
