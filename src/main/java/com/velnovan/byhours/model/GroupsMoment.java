package com.velnovan.byhours.model;

/**
 * A group's "GroupsMoment" object, read by Gson; the app reads none of its fields.
 */
public class GroupsMoment {
}
