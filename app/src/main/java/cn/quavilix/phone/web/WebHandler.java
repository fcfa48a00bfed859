package cn.quavilix.phone.web;

import org.eclipse.jetty.server.handler.DefaultHandler;

/**
 * The handler after the deployed contexts: a request that no context handled gets Jetty's 404.
 */
public class WebHandler extends DefaultHandler {
}
