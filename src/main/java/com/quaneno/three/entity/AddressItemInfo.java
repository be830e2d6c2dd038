/*
 * Holds one address as public fields and is Serializable, so it can be written as one object.
 */
package com.quaneno.three.entity;

import java.io.Serializable;

public class AddressItemInfo implements Serializable {

    public String id;
    public String mobile;
    public String address;
    public String address_name;
    public String province;
    public String city;
    public String district;
    public String zipcode;
}
