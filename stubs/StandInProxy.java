// Stand-in for the BungeeCord proxy, which no registry serves (only its API is). It plays the host and no more:
// it loads the jars in plugins/ through the API's own PluginManager, reads the proxy's config.yml in the working
// folder (groups: player to groups, permissions: group to nodes), and reads lines from standard input:
// "ping", "login NAME", "as NAME COMMAND ARGS", or else a console command. What nothing calls is refused.
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class StandInProxy extends ProxyServer {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Configuration config;
    private final ConfigurationAdapter adapter;
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandSender console = standIn(CommandSender.class, Map.of(
            "getName()", a -> "CONSOLE",
            "hasPermission(String)", a -> true,
            "sendMessage(String)", a -> print(a[0])));
    private final ProxyConfig proxyConfig = standIn(ProxyConfig.class, Map.of("isLogCommands()", a -> false));

    private StandInProxy() throws IOException {
        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("config.yml"));
        adapter = standIn(ConfigurationAdapter.class, Map.of(
                "getGroups(String)", a -> {
                    List<String> groups = new ArrayList<>(config.getStringList("groups." + a[0]));
                    groups.add("default");
                    return groups;
                },
                "getPermissions(String)", a -> config.getStringList("permissions." + a[0]),
                "getList(String,Collection)", a -> config.get((String) a[0], a[1])));
    }

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("ping")) {
                proxy.ping();
            } else if (words[0].equals("login")) {
                proxy.login(words[1]);
            } else if (words[0].equals("as")) {
                ProxiedPlayer player = proxy.players.get(words[1]);
                if (player == null) print(words[1] + " is not connected");
                else proxy.dispatch(player, words.length > 2 ? words[2] : "");
            } else if (!line.isBlank()) {
                proxy.dispatch(proxy.console, line.trim());
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!pluginManager.dispatchCommand(sender, commandLine)) print("Unknown command: " + commandLine);
    }

    /** A client's server-list ping: the proxy's own answer, as the plug-ins leave it. */
    private void ping() {
        // The version name, protocol 767 and the 100-player cap are fixed here, where BungeeCord
        // takes them from its own build and listener settings.
        ServerPing response = new ServerPing(new ServerPing.Protocol("StandInProxy 1.21", 767),
                new ServerPing.Players(100, players.size(), null), new TextComponent("A stand-in proxy"), null);
        // The response is read straight after callEvent and the completion callback is empty,
        // unlike BungeeCord, which continues in that callback once every registered intent is
        // done. A listener that delays a ping or login is therefore not waited for.
        response = pluginManager.callEvent(new ProxyPingEvent(pending(null), response, (event, error) -> { })).getResponse();
        print("version: " + response.getVersion().getName() + ", protocol " + response.getVersion().getProtocol());
        print("description: " + response.getDescriptionComponent().toLegacyText());
        ServerPing.PlayerInfo[] sample = response.getPlayers().getSample();
        print("sample: " + (sample == null ? "" : Arrays.stream(sample).map(ServerPing.PlayerInfo::getName).collect(Collectors.joining(" | "))));
    }

    @SuppressWarnings("deprecation")
    private void login(String name) {
        LoginEvent event = pluginManager.callEvent(new LoginEvent(pending(name), (result, error) -> { }));
        if (event.isCancelled()) {
            print(name + " refused: " + event.getCancelReason());
        } else {
            players.put(name, player(name));
            print(name + " joined");
        }
    }

    private PendingConnection pending(String name) {
        return standIn(PendingConnection.class, Map.of("getName()", a -> name));
    }

    private ProxiedPlayer player(String name) {
        // Permissions match the groups' node lists exactly and no PermissionCheckEvent is fired,
        // unlike BungeeCord, where plug-ins may change the answer through that event.
        return standIn(ProxiedPlayer.class, Map.of(
                "getName()", a -> name,
                "hasPermission(String)", a -> adapter.getGroups(name).stream().anyMatch(group -> adapter.getPermissions(group).contains(a[0])),
                "sendMessage(String)", a -> print("[" + name + "] " + a[0]),
                "disconnect(String)", a -> {
                    players.remove(name);
                    return print(name + " disconnected: " + a[0]);
                }));
    }

    private static Object print(Object line) {
        OUT.println(line);
        return null;
    }

    /** An object of an API interface that answers the calls named in answers and refuses every other. */
    private static <T> T standIn(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
            String call = method.getName() + Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName)
                    .collect(Collectors.joining(",", "(", ")"));
            if (call.equals("toString()")) return type.getSimpleName(); // the API's error logs print events
            if (!answers.containsKey(call)) throw new UnsupportedOperationException(call);
            return answers.get(call).apply(args);
        }));
    }

    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return adapter; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return proxyConfig; }

    @Override
    public void broadcast(String message) {
        print(message);
        getPlayers().forEach(player -> player.sendMessage(message));
    }

    /**
     * These members throw where BungeeCord answers, so a plug-in that calls any of them stops with
     * UnsupportedOperationException.
     */
    @Override public String getName() { throw new UnsupportedOperationException(); }
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop() { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
