package build.deps;

import org.gradle.api.Action;

/**
 * Carries no state; its execute does nothing.
 */
public final class EmptyAction implements Action {
    @Override
    public void execute(Object o) {
    }
}
