/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.quaneno.three.entity;

public class SmsCodeInfo {
}
