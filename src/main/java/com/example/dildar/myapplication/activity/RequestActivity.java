/*
 * Inherits ApplyLauncherMain's title-only screen, and the drawer's request-icons item opens it.
 */
package com.example.dildar.myapplication.activity;

public class RequestActivity extends ApplyLauncherMain {
}
