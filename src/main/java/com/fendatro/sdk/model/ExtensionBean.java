package com.fendatro.sdk.model;

import java.io.Serializable;

/**
 * Payload of SDKCallBack.onExtension; no member is read by any caller.
 */
public class ExtensionBean implements Serializable {

    /**
     * Fixed, so a serialized copy still reads back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public ExtensionBean() {
    }
}
