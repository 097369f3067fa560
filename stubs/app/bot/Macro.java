// Stands in for the game client's network session.
package app.bot;

public class Macro {
   private static final Macro session = new Macro();

   public static Macro instance() {
      return session;
   }

   /** Drops the connection to the game server. */
   public void disconnect() {
      Client.send("disconnect");
   }
}
