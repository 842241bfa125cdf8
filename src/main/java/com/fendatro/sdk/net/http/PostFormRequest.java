package com.fendatro.sdk.net.http;

import java.util.List;

/**
 * A form POST; the body is already in the ParamsBus (plain or special_info).
 */
public class PostFormRequest extends HttpRequest {

    /**
     * Files sent with the form; the form fields themselves already sit in the ParamsBus.
     */
    private List<PostFormBuilder.FileInput> files;

    public PostFormRequest(ParamsBus paramsBus, List<PostFormBuilder.FileInput> files) {
        super(paramsBus);
        this.files = files;
    }
}
