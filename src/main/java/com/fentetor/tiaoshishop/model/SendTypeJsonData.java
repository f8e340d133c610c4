package com.fentetor.tiaoshishop.model;

/**
 * Reply of set_delivery_way (Gson).
 */
public class SendTypeJsonData extends Reply<Object> {
}
