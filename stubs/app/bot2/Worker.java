// Stands in for the game client's network session.
package app.bot2;

public class Worker {
  private static final Worker worker = new Worker();
  
  
  public static Worker getInstance() { return worker; }
  
  /** Drops the connection to the game server. */
  public void disconnect() {
    PacketSender.send("disconnect");
  }
}
