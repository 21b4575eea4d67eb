package com.velnovan.byhours.model;

/**
 * The "Moment" object of the featured and promo lists, read by Gson; the app reads none of its
 * fields.
 */
public class Moment {
}
