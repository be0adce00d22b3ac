package app.animation;

/**
 * ContentBridge for platforms before 2.0; the calls used here are the same there.
 */
final class LegacyPlatformBridge extends ModernPlatformBridge
{
}
