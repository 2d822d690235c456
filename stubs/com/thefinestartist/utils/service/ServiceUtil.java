package com.thefinestartist.utils.service;

import com.thefinestartist.Base;

/**
 * Stand-in for the thefinestartist utils' ServiceUtil (not served by the registry): returns a system
 * service of the application Context held by Base.
 */
public class ServiceUtil {

    public static Object getSystemService(String name) {
        return Base.getContext().getSystemService(name);
    }
}
