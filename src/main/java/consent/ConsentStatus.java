package consent;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/**
 * A class that holds the consent status of the user.
 */
public class ConsentStatus
{

	/**
	 * All fields are final, so a status is a fixed snapshot of the builder at build time.
	 */
	private final boolean consentRequired;
	@Nullable
	private final String privacyPolicyUrl;
	@Nullable
	private final ConsentRequest request;

	/**
	 * ConsentStatus builder.
	 */
	public static final class Builder
	{

		private boolean consentRequired;
		@Nullable
		private String privacyPolicyUrl;
		@Nullable
		private ConsentRequest request;

		static ConsentRequest getRequest( Builder builder )
		{
			return builder.request;
		}

		static String getPrivacyPolicyUrl( Builder builder )
		{
			return builder.privacyPolicyUrl;
		}

		static boolean isConsentRequired( Builder builder )
		{
			return builder.consentRequired;
		}

		/**
		 * Creates an instance of {@link ConsentStatus} built from the set attributes.
		 * @return A fully built {@link ConsentStatus}.
		 */
		@RecentlyNonNull
		public ConsentStatus build()
		{
			// build() may be called more than once; each status copies the builder's current
			// values, and later setter calls leave earlier results unchanged.
			return new ConsentStatus( this );
		}

		/**
		 * @param request The {@link ConsentRequest} to store.
		 */
		@RecentlyNonNull
		public Builder setRequest( @Nullable ConsentRequest request )
		{
			// Null is accepted here, and getRequest() then returns null.
			this.request = request;
			return this;
		}

	}

	/**
	 * @param builder The builder of the {@link ConsentStatus}.
	 */
	ConsentStatus( Builder builder )
	{
		this.consentRequired = Builder.isConsentRequired( builder );
		this.privacyPolicyUrl = Builder.getPrivacyPolicyUrl( builder );
		this.request = Builder.getRequest( builder );
	}

	/**
	 * Returns the stored {@link ConsentRequest}.
	 */
	@RecentlyNullable
	public ConsentRequest getRequest()
	{
		return request;
	}

	/**
	 * Returns whether consent is required.
	 */
	public boolean isConsentRequired()
	{
		return consentRequired;
	}

	@RecentlyNullable
	public final String getPrivacyPolicyUrl()
	{
		return privacyPolicyUrl;
	}

}
