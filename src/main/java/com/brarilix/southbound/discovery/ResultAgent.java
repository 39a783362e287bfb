/*
 * Common base for discovery results, carrying a package-visible request identifier.
 */
package com.brarilix.southbound.discovery;

import java.util.UUID;

public abstract class ResultAgent {

    UUID requestId;

}
