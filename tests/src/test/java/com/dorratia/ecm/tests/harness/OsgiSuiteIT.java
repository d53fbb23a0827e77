package com.dorratia.ecm.tests.harness;

import org.junit.runner.RunWith;

/** Runs the test bundle's classes inside the platform (see OsgiSuite). */
@RunWith(OsgiSuite.class)
public class OsgiSuiteIT {
}
