/*
 * Empty BaseActivity subclass; the tests expect login to open it and finish.
 */
package com.belvetec.ang.ui

class MainActivity : BaseActivity()
