/*
 * Returns a new DefaultDohUrlProvider on each get(). The holder class creates the shared factory
 * on first use.
 */
package filter.check;

public final class DefaultDohUrlProviderFactory implements z7.b_2 {
  public static final class DefaultDohUrlProviderHolder {
    public static final DefaultDohUrlProviderFactory INSTANCE = new DefaultDohUrlProviderFactory();
  }

  @Override
  public final Object get() {
    return new DefaultDohUrlProvider();
  }
}
