package com.telvizo.cgh.dal.entity;

/**
 * A record of the triage view.
 */
public class Record {
}
