package build.deps;

import org.gradle.api.Action;

/**
 * Carries no state and declares no members of its own.
 */
public final class EmptyAction implements Action {
}
