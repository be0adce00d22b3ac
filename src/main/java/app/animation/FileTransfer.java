package app.animation;

/**
 * One file transfer; its details are kept in a TransferState.
 */
final class FileTransfer {
}
