/*
 * Abstract container base whose static create hands back a Settings.Builder over the given bytes,
 * configured fluently before build.
 */
package util.ddl.transport;

public abstract class Container {

    protected Container() { }
	
    static public Builder create(byte[] data) {
    	return new Settings.Builder(data);
    }
    
    public interface Builder {

		public Builder withOption(KeyMaterial o);
		
		public Builder withAttribute(String attribute, Object v);
		
    	public Container build();
    	
    }
	
}
