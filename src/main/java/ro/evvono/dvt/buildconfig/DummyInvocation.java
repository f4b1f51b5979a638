package ro.evvono.dvt.buildconfig;

/**
 * Placeholder invocation with index -1, used where no real invocation exists.
 */
public class DummyInvocation extends Invocation {

  public DummyInvocation(BuildConfigParser.InvocationState state) {
    // -1 marks that no real invocation index exists.
    super(state, -1);
  }
  
}
