// Stand-in for Fabric API's PacketSender: an empty placeholder type.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
