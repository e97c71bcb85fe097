package com.android.democustomer;

public interface Constants {
}
