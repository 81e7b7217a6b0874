package com.jalvera.cabinet.utils;

public class PasswordUpsetUtil {

    /**
     * Scrambles the door password for the opendoor request, so that it never travels as typed:
     * digit i is shifted by one character of the device id and one of the request time, counted
     * from the time's end, where it changes with every request. The server knows both and shifts
     * back.
     */
    public static String encry(String did, String tm, String pwd) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pwd.length(); i++) {
            int shift = did.charAt(i % did.length()) + tm.charAt(tm.length() - 1 - i % tm.length());
            result.append((char) ('0' + (pwd.charAt(i) - '0' + shift) % 10));
        }
        return result.toString();
    }
}
