/*
 * Package-private weighted edge from a tail AutoconfigFileGraphNode to a head one, with public
 * mutable fields.
 */
package ro.evvono.dvt.buildconfig;

 class Edge {
  
  public AutoconfigFileGraphNode tail;
  public AutoconfigFileGraphNode head;
  public int weight;
  
  public Edge(AutoconfigFileGraphNode tail, AutoconfigFileGraphNode head, int weight) {
    super();
    this.tail = tail;
    this.head = head;
    this.weight = weight;
  }

  @Override
  public String toString() {
    // Produces "(tail : head : weight)", e.g. "(a : b : 3)" when the node strings are a and b and
    // the weight is 3.
    StringBuilder sb = new StringBuilder();
    sb.append("(").
      append(tail.toString()).
      append(" : ").
      append(head.toString()).
      append(" : ").
      append(weight).
      append(")");
    return sb.toString();
  }
}
