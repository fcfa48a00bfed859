package org.mortbay.ijetty.deployer;

import org.eclipse.jetty.deploy.WebAppDeployer;

/**
 * Stand-in for i-jetty's deployer, which no registry serves. Jetty's own WebAppDeployer already
 * deploys each folder of the webapps dir ("root" as "/") with the attributes the app sets.
 */
public class AndroidWebAppDeployer extends WebAppDeployer {
}
