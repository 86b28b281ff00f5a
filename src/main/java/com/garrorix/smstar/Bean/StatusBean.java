package com.garrorix.smstar.Bean;

/**
 * Element type of BaseActivity's status list; the code reads no members from it.
 */
public class StatusBean {
}
