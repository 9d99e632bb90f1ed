// Stand-in for DiscordSRV's API (github.scarsz.discordsrv.api.Subscribe): marks a method that receives DiscordSRV API events.
package github.scarsz.discordsrv.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * No priority element, unlike DiscordSRV.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
