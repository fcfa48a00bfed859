package org.mortbay.ijetty.deployer;

import org.eclipse.jetty.deploy.ContextDeployer;

/**
 * Stand-in for i-jetty's context deployer, which no registry serves: Jetty's own ContextDeployer
 * does the work.
 */
public class AndroidContextDeployer extends ContextDeployer {
}
