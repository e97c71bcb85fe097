package com.android.democustomer;

public interface Constants {
    /** The shop's own host: only its pages get the device's token and id, and its camera and microphone. */
    String SHOP_HOST = "www.shop.example";
}
