package org.mortbay.ijetty.webapp;

import org.eclipse.jetty.webapp.WebInfConfiguration;

/**
 * Stand-in for i-jetty's configuration, which no registry serves. On a phone it loads a web app's
 * dex files; on this JVM the web app's WEB-INF/classes and lib load as they are, through the app's
 * class loader as parent.
 */
public class AndroidWebInfConfiguration extends WebInfConfiguration {
}
