// Stand-in for the platform's ICardPlugin: marker of plugins created for card forms.
package kd.bos.card;

public interface ICardPlugin {
}
