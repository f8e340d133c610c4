package com.fentetor.tiaoshishop.model;

/**
 * Reply of the delete and add-to-prerelease calls; only the result code is read (Gson).
 */
public class DeleteMsgJsonData extends Reply<Object> {
}
