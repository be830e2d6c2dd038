/*
 * Plain record of one points entry with user, time and points.
 */
package com.quaneno.three.entity;

public class ScoreItemInfo {

    public String id;
    public String user_id;
    public long time;
    public String descript;
    public int pay_points;
}
